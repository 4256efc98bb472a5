/*
 * Header of a string pool chunk. After the common 8 bytes it writes the string count, style count,
 * flags, start of string data and start of style data; the style fields and flags are fixed at
 * zero.
 */
package com.dradabex.installer.apk.encoder;

import com.dradabex.util.Assert;

public class StringPoolHeader extends Header {
        
    /**
     * The 8 common bytes plus five 4-byte fields make 28 in all.
     */
    static final int SIZE = Header.SIZE + (5 * 4);

    Int32 stringCount;
    final Int32 styleCount = new Int32(0);
    final Int32 flags = new Int32(0);
    /**
     * stringCount and stringsStart are set by StringPool.getBytes; getBytes needs them set along
     * with chunkSize.
     */
    Int32 stringsStart;
    final Int32 stylesStart = new Int32(0);
    
    StringPoolHeader() {
        super(RES_STRING_POOL_TYPE);
    }
    
    public byte[] getBytes() {
        if (chunkSize == null) {
            throw new RuntimeException("Cannot get bytes from header without chunk body");
        }
         
        Assembler asm = new Assembler();
        asm.append(type.getBytes());
        asm.append(new Int16((short)SIZE).getBytes());
        asm.append(chunkSize.getBytes());
        asm.append(stringCount.getBytes());
        asm.append(styleCount.getBytes());
        asm.append(flags.getBytes());
        asm.append(stringsStart.getBytes());
        asm.append(stylesStart.getBytes());
        if (Assert.ON) Assert.that(asm.getSize() == SIZE, "Invalid StringPoolHeader Size");
        return asm.getBytes();
    }
}
