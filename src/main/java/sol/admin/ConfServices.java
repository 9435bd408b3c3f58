package sol.admin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

import sol.dao.ResultSetMap;

public class ConfServices {

	public static ResultSetMap getDatAsRsm(InputStream in){
		try {
			byte[] bytes = new byte[4096];
			in.read(bytes);
			in.close();
			return datToRsm(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static ResultSetMap datToRsm(byte[] confBase64){
		try {
			ByteArrayInputStream inBytes = new ByteArrayInputStream(Base64.decodeBase64(confBase64));
			ObjectInputStream inObj = new ObjectInputStream(inBytes);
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
