/*
 * Rebuilds a ResultSetMap from the Base64 text of a manager.dat file. getDatAsRsm reads a whole
 * stream into memory and passes the bytes to datToRsm, which decodes the Base64, deserializes a
 * list of maps and sets that list as the result lines. Both methods print the stack trace and
 * return null on any failure, so callers must check for null.
 */
package sol.admin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

import sol.dao.ResultSetMap;

public class ConfServices {

	public static ResultSetMap getDatAsRsm(InputStream in){
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Only the count actually read is copied, so a short final chunk adds no leftover
			// bytes from the previous read.
			for (int read; (read = in.read(buffer)) != -1; )
				bytes.write(buffer, 0, read);
			in.close();
			return datToRsm(bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static ResultSetMap datToRsm(byte[] confBase64){
		try {
			ByteArrayInputStream inBytes = new ByteArrayInputStream(Base64.decodeBase64(confBase64));
			ObjectInputStream inObj = new ObjectInputStream(inBytes) {
				// o manager.dat guarda apenas uma lista de mapas de textos
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any other class descriptor fails here, so a map value of another type, such
					// as Integer, makes the whole read throw and the method return null.
					if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(HashMap.class.getName()))
						throw new InvalidClassException(desc.getName(), "classe nao permitida em manager.dat");
					return super.resolveClass(desc);
				}
			};
			ArrayList<HashMap<String,Object>> rsm = (ArrayList<HashMap<String, Object>>) inObj.readObject();
			ResultSetMap rsmConf = new ResultSetMap();
			rsmConf.setLines(rsm);
			return rsmConf;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
