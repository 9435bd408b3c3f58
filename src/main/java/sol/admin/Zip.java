/*
 * Packs a folder tree into a zip archive and unpacks an archive into a folder. The public compacta
 * opens the output file and hands it to the recursive compacta, which names each entry by its path
 * relative to the root folder. descompacta reads the entries in order and rebuilds each one under
 * the destination. Both directions stream bytes through copia, which leaves opening and closing
 * the streams to its callers.
 */
package sol.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {

	/*
	 * compacta o conteudo da pasta origem no arquivo zip
	 */
	public static int compacta(String origem, String arquivoZip) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(arquivoZip));
			File dir = new File(origem);
			compacta(dir, dir, out);
			// Closing inside the try makes a failure while finishing the archive return -1 instead
			// of 1.
			out.close();
			return 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		finally {
			try {
				if(out != null)
					out.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void compacta(File raiz, File file, ZipOutputStream out) throws IOException {
		File[] files = file.listFiles();
		for(int i = 0; files != null && i < files.length; i++) {
			// A directory's URI ends with a slash, so its relative name, such as docs/sub/,
			// becomes a directory entry that holds no data.
			String nome = raiz.toURI().relativize(files[i].toURI()).getPath();
			out.putNextEntry(new ZipEntry(nome));
			if(files[i].isFile()) {
				InputStream in = new FileInputStream(files[i]);
				try {
					copia(in, out);
				} finally {
					in.close();
				}
			}
			out.closeEntry();
			if(files[i].isDirectory())
				compacta(raiz, files[i], out);
		}
	}

	/*
	 * descompacta o arquivo zip na pasta destino
	 */
	public static void descompacta(String arquivoZip, String destino) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(arquivoZip));
		try {
			ZipEntry entry;
			// The separator is appended so that a sibling folder whose name merely starts with the
			// destination's name fails the prefix test below.
			String pasta = new File(destino).getCanonicalPath() + File.separator;
			while((entry = in.getNextEntry()) != null) {
				File file = new File(destino, entry.getName());
				// cada entrada fica dentro da pasta destino
				if(!file.getCanonicalPath().startsWith(pasta))
					throw new IOException("Entrada fora da pasta destino: " + entry.getName());
				if(entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					copia(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private static void copia(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

}
