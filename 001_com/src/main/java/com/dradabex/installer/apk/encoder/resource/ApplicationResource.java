/*
 * Builds a resource table chunk holding one package with id 127 and a pool of value strings.
 * flatten first lets the package add its value strings to the pool, then writes getBytes. getBytes
 * writes the header, the package count, the value pool and the package data. The chunk size is 12,
 * for the 8-byte header and the 4-byte count, plus both encoded parts.
 */
package com.dradabex.installer.apk.encoder.resource;

import com.altevan.android.jbed.R;
import com.dradabex.installer.apk.encoder.Assembler;
import com.dradabex.installer.apk.encoder.Chunk;
import com.dradabex.installer.apk.encoder.Header;
import com.dradabex.installer.apk.encoder.Int32;
import com.dradabex.installer.apk.encoder.StringPool;

import java.io.IOException;
import java.io.OutputStream;

public class ApplicationResource implements Chunk, ResourceStore {
    private Header header;
    private Int32 packageCount;
    private StringPool valueStrings;
    private ResourcePackage resPackage;
    
    public ApplicationResource(String packageName) {
        header = new Header(RES_TABLE_TYPE);
        packageCount = new Int32(1);
        resPackage = new ResourcePackage(packageName, 127);
        valueStrings = new StringPool();
    }
    
    public byte[] getBytes() { 
        byte[] packageData = resPackage.getBytes();
        // StringPool.getBytes throws on an empty pool, so the value pool needs at least one string
        // by now.
        byte[] valueData = valueStrings.getBytes();
        header.setChunkSize(12 + valueData.length + packageData.length);
        
        Assembler asm = new Assembler();
        asm.append(header.getBytes());
        asm.append(packageCount.getBytes());
        asm.append(valueData);
        asm.append(packageData);
        return asm.getBytes();
    }

    public int getSize() {
        return 12 + valueStrings.getSize() + resPackage.getSize();
    }

    public int getResourceId(String ref) {
        // Only these two references resolve; any other string throws a RuntimeException that names
        // it.
        if(ref.equals("@drawable/icon_1")){ 
        	return R.drawable.ams_certificate_lists; 
        }else if(ref.equals("@drawable/icon_2")) { 
        	return R.drawable.ams_ic_menu_delete; 
        }
        
        throw new RuntimeException("ApplicationResource is not implemented yet and we dont know the ID of " + ref);
    }

    public int addResource(String type, String key, String value) {
        return -1;
    }

    public void flatten(OutputStream os) throws IOException {
        // Must run before getBytes so that the value pool is filled when it is encoded.
        resPackage.collectValueStrings(valueStrings);
        os.write(getBytes());
    }

}
