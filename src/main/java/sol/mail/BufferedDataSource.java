package sol.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
   A data source that obtains data from a byte[].
*/
public class BufferedDataSource implements DataSource
{
   /**
      Constructs a data source.
      @param data the content as a byte[]
      @param name the name of the data source
   */
   public BufferedDataSource(byte[] data, String name)
   {
      // The array is kept by reference, so later changes the caller makes to it show up in the
      // data.
      _data = data;
      _name = name;
   }

   public String getContentType()
   {
      return "application/octet-stream";
   }

   public InputStream getInputStream() throws IOException
   {
      return new ByteArrayInputStream(_data);
   }

   public String getName()
   {
      return _name;
   }

   public OutputStream getOutputStream() throws IOException
   {
      // Writes go to a fresh buffer that starts with a copy of the data. They never change _data.
      OutputStream out = new ByteArrayOutputStream();
      out.write(_data);
      return out;
   }

   private byte[] _data;
   private String _name;
}
