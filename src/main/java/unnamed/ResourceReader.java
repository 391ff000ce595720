/*
 * Holds a resource's bytes in data with a read cursor in position. The constructor loads only when
 * loadType is 1. It takes a one-time copy from PreloadCache if the name matches, otherwise reads
 * the classpath resource, otherwise record 1 of a record store named after the path. readBytes
 * then consumes data sequentially.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class ResourceReader
{
    public byte data[];
    public int position;
    public String name;
    
	public ResourceReader(String resourceName, byte loadType) throws IOException
	{
        data=null;
        position=0;
        name=null;
        position=0;
        name=resourceName;
        if (loadType==1)
        {
            // The cache is emptied after one use, so a second reader with the same name goes
            // through loadResource.
            if (resourceName.equals(PreloadCache.cachedName))
            {
                data = new byte[PreloadCache.cachedData.length];
                System.arraycopy(PreloadCache.cachedData, 0, data, 0, PreloadCache.cachedData.length);
                PreloadCache.cachedData = null;
                PreloadCache.cachedName = null;
            }
            else if(!loadResource()) throw new IOException("No such file : " + resourceName);
        }
	}
    
    /**
     * Copies num bytes from the cursor and advances it. If the copy throws, for example when fewer
     * than num bytes remain, the name and stack trace are printed and position stays where it was.
     */
    public final void readBytes(byte[] buf, int off, int num)
    {
            try
            {
                // always copies to the start of buf; off is not used
                System.arraycopy(data, position, buf, 0, num);
                position+=num;
            }
            catch (Exception e)
            {
                System.out.println(name);
                e.printStackTrace();
            }
    }
    
    private boolean loadResource()
    {
        InputStream is;
        if (name==null) return false;
        try
        {
            // Class.getResourceAsStream resolves a name without a leading '/' relative to the
            // java.lang package.
            is=name.getClass().getResourceAsStream(name);
            if (is!=null)
            {
                // read to the end: available() is not the size on every VM
                java.io.ByteArrayOutputStream out=new java.io.ByteArrayOutputStream();
                byte[] buf=new byte[1024];
                for (int n; (n=is.read(buf))>0; ) out.write(buf, 0, n);
                data=out.toByteArray();
                is.close();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // fall back to a record store named after the path, with '/' replaced by '.'
        while (name.startsWith("/"))
        {
            name=name.substring(1);
        }
        int i;
        // Example: /maps/a.bin becomes maps.a.bin. This rewrite replaces the name field, so
        // readBytes later prints the record store form.
        while ((i=name.indexOf("/"))>0)
        {
            name=name.substring(0, i)+"."+name.substring(i+1);
        }
        try
        {
            // Opened with create set to true, so a missing store is created empty and then
            // reported as not found by the zero-record check.
            RecordStore rs=RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords()==0)
            {
                try
                {
                    rs.closeRecordStore();
                    return false;
                }
                catch(Exception err)
                {
                    return false;
                }
            }
            // Only record 1 is read; any further records are ignored.
            data=rs.getRecord(1);
            try
            {
                rs.closeRecordStore();
            }
            catch(Exception e){}
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
