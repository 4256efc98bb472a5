/*
 * Produces numbered copies of two compiled template classes, an activity and a service, by
 * renaming them inside their class-file bytes. The constructor copies both template resources into
 * temp files and stores them in static fields, so every later gen call, on this or any other
 * instance, uses the templates from the most recent construction. For each number, gen builds the
 * target names, gets an output path from createFileByPath and hands it to doGen. doGen walks the
 * constant pool entry by entry, passes candidate UTF8 entries to replaceString, and copies all
 * other bytes unchanged.
 */
package com.dradabex.installer.suite;

import com.dradabex.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The generator to Dradabex-wrapper for classes
 */
public class WrapperGenerator {
    /**
     * Byte offsets in a class file: the u2 pool count follows the 4-byte magic and the two u2
     * version fields, and the first pool entry follows the count.
     */
    private static final int CONSTANT_POOL_COUNT_POS = 8;
    private static final int CONSTANT_POOL_START_POS = 10;

    /**
     * Tag bytes that open each constant pool entry; doGen uses them to know how many bytes each
     * entry takes.
     */
    private static final int CONSTANT_UTF8 = 1;
    private static final int CONSTANT_INTEGER = 3;
    private static final int CONSTANT_FLOAT = 4;
    private static final int CONSTANT_LONG = 5;
    private static final int CONSTANT_DOUBLE = 6;
    private static final int CONSTANT_CLASS = 7;
    private static final int CONSTANT_STRING = 8;
    private static final int CONSTANT_FIELDREF = 9;
    private static final int CONSTANT_METHODREF = 10;
    private static final int CONSTANT_INTERFACEMETHODREF = 11;
    private static final int CONSTANT_NAMEANDTYPE = 12;

    private static final String TEMPLATE_ACTIVITY_SOURCE_NAME = "WrapperActivity.java";
    /**
     * Internal name written inside the activity template; doGen swaps it, and its L...; descriptor
     * form, for the numbered name.
     */
    private static final String TEMPLATE_ACTIVITY_FULL_NAME = "com/dradabex/midp/WrapperActivity";

    private static final String TEMPLATE_SERVICE_SOURCE_NAME = "WrapperService.java";
    private static final String TEMPLATE_SERVICE_FULL_NAME = "com/dradabex/midp/WrapperService";

    /**
     * Resource names that getResourceAsStream looks up relative to this class's package.
     */
    private static final String TEMPLATE_ACTIVITY_FILE_NAME = "WrapperActivity.template";
    private static final String TEMPLATE_SERVICE_FILE_NAME = "WrapperService.template";

    /**
     * Static, so shared by all instances: each constructor replaces them with fresh temp copies.
     */
    private static File templateActivity = null;
    private static File templateService = null;

    private File classesOutFolder = null;

    public WrapperGenerator(File classesOutFolder, File tmpFolder) throws IOException {
        this.classesOutFolder = classesOutFolder;

        // Each construction creates one new temp file per template in tmpFolder, with the .class
        // suffix.
        InputStream is = getClass().getResourceAsStream(TEMPLATE_ACTIVITY_FILE_NAME);
        try {
            templateActivity = genFile(tmpFolder, ".class", is);
        } finally {
            is.close();
        }

        is = getClass().getResourceAsStream(TEMPLATE_SERVICE_FILE_NAME);
        try {
            templateService = genFile(tmpFolder, ".class", is);
        } finally {
            is.close();
        }
    }

    /**
     * Produces num Activity/Service pairs numbered from 0 under classesOutFolder/com/dradabex. For
     * num 2 the list is WrapperActivity0, WrapperService0, WrapperActivity1, WrapperService1. A
     * num of 0 or less yields an empty list.
     */
    public Vector<File> gen(int num) throws IOException {
        Vector<File> result = new Vector<>();
        for (int i = 0; i < num; i++) {
            // The numbered classes go to package com/dradabex, not the templates'
            // com/dradabex/midp; for i 1 the activity name becomes com/dradabex/WrapperActivity1.
            String path = "com.dradabex".replace('.', '/');
            String newActivityFullName = path + "/WrapperActivity" + i;
            String newActivitySourceName = "WrapperActivity" + i + ".java";
            String newActivityClassName = "WrapperActivity" + i + ".class";

            String newServiceFullName = path + "/WrapperService" + i;
            String newServiceSourceName = "WrapperService" + i + ".java";
            String newServiceClassName = "WrapperService" + i + ".class";

            // Null means the package folder could not be made; pairs already written stay on disk,
            // but the exception means no list is returned.
            File outActivity = createFileByPath(path, newActivityClassName, classesOutFolder);
            if (outActivity == null) {
                throw new IOException("Error when creating wrapper classes");
            }
            // An existing file at that path is overwritten.
            doGen(newActivityFullName, newActivitySourceName, outActivity,
                    TEMPLATE_ACTIVITY_FULL_NAME, TEMPLATE_ACTIVITY_SOURCE_NAME, templateActivity);
            result.add(outActivity);

            File outService = createFileByPath(path, newServiceClassName, classesOutFolder);
            if (outService == null) {
                if (Log.ON) {
                    Log.error("Error when creating wrapper classes in WrapperGenerator.");
                }
                throw new IOException();
            }
            doGen(newServiceFullName, newServiceSourceName, outService,
                    TEMPLATE_SERVICE_FULL_NAME, TEMPLATE_SERVICE_SOURCE_NAME, templateService);
            result.add(outService);
        }
        return result;
    }

    private void doGen(String newFullName, String newSourceName, File out,
                       String templateFullName, String templateSourceName, File template) throws IOException {
        // The whole template is read into memory again on each call.
        InputStream in = new FileInputStream(template);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len;
        try {
            while ((len = in.read(b)) != -1) {
                bout.write(b, 0, len);
            }
        } finally {
            in.close();
        }
        byte[] content = bout.toByteArray();

        // The rewritten class is built in memory and written only after the whole pool parses, so
        // a bad tag leaves no output file behind.
        ByteArrayOutputStream newStream = new ByteArrayOutputStream();
        int index = CONSTANT_POOL_START_POS;
        // u2 values in the class file are unsigned
        int constantPoolCount = ((content[CONSTANT_POOL_COUNT_POS] & 0xff) << 8) |
                (content[CONSTANT_POOL_COUNT_POS + 1] & 0xff);
        // The stored count is one more than the number of pool slots, since slot 0 is unused; a
        // stored 30 means slots 1 to 29, so 29 are walked.
        constantPoolCount--;

        // Copies magic, versions and the count unchanged; renaming changes entry lengths but not
        // how many entries there are.
        for (int i = 0; i < index; i++) {
            newStream.write(content[i]);
        }

        int constantNumber = 0;
        // Counts slots, not entries, so long and double entries advance it by two.
        while (constantNumber < constantPoolCount) {
            switch (content[index]) {
                case CONSTANT_UTF8: {
                    len = ((content[index + 1] & 0xff) << 8) | (content[index + 2] & 0xff);
                    // Only the entry length picks a candidate: 33 bytes for the activity name, 35
                    // for its descriptor, 20 for WrapperActivity.java. replaceString then compares
                    // the bytes and copies a non-matching entry unchanged.
                    if (len == templateFullName.getBytes().length) {
                        replaceString(templateFullName, newFullName, newStream, content, index, len);
                    } else if (len == templateFullName.getBytes().length + 2) {
                        replaceString("L" + templateFullName + ";", "L" + newFullName + ";", newStream, content, index, len);
                    } else if (len == templateSourceName.getBytes().length) {
                        replaceString(templateSourceName, newSourceName, newStream, content, index, len);
                    } else {
                        // Tag, two length bytes and the string itself: len + 3 bytes.
                        for (int i = 0; i < len + 3; i++) {
                            newStream.write(content[index + i]);
                        }
                    }
                    // index tracks the input, whose entry sizes stay the same even when the
                    // written entry is longer or shorter.
                    index += 3 + len;
                    constantNumber++;
                    break;
                }
                case CONSTANT_INTEGER:
                case CONSTANT_FLOAT: {
                    // Tag plus a 4-byte value.
                    for (int i = 0; i < 5; i++) {
                        newStream.write(content[index++]);
                    }
                    constantNumber++;
                    break;
                }
                // Tag plus an 8-byte value. The entry takes two slots of the pool.
                case CONSTANT_LONG:
                case CONSTANT_DOUBLE: {
                    for (int i = 0; i < 9; i++) {
                        newStream.write(content[index++]);
                    }
                    constantNumber += 2;
                    break;
                }
                case CONSTANT_CLASS:
                case CONSTANT_STRING: {
                    // Tag plus one u2 index.
                    for (int i = 0; i < 3; i++) {
                        newStream.write(content[index++]);
                    }
                    constantNumber++;
                    break;
                }
                case CONSTANT_FIELDREF:
                case CONSTANT_METHODREF:
                case CONSTANT_INTERFACEMETHODREF:
                case CONSTANT_NAMEANDTYPE: {
                    // Tag plus two u2 indexes.
                    for (int i = 0; i < 5; i++) {
                        newStream.write(content[index++]);
                    }
                    constantNumber++;
                    break;
                }
                // Any tag not listed above ends the rewrite with IOException.
                default: {
                    if (Log.ON) {
                        Log.error("Invalid class file in WrapperGenerator.");
                    }
                    throw new IOException();
                }

            }
        }

        // Everything after the pool refers to constants by index, not by byte offset, so it is
        // copied verbatim even when pool entries changed size.
        for (int i = index; i < content.length; i++) {
            newStream.write(content[i]);
        }

        FileOutputStream fout = new FileOutputStream(out);
        try {
            fout.write(newStream.toByteArray());
        } finally {
            fout.close();
        }

        bout.close();
        newStream.close();
    }

    /**
     * Writes one UTF8 entry to newStream: the renamed entry when its bytes equal oldName,
     * otherwise the original 3 + len bytes.
     */
    private void replaceString(String oldName, String newName,
            ByteArrayOutputStream newStream, byte[] oldContent,
            int index, int len) throws IOException {
        // The caller chose len to equal this string's byte length, so the loop stays within
        // oldNameBytes.
        byte[] oldNameBytes = oldName.getBytes();
        boolean equal = true;
        for (int i = 0; i < len; i++) {
            if (oldNameBytes[i] != oldContent[index + 3 + i]) {
                equal = false;
                break;
            }
        }

        if (equal) {
            newStream.write(oldContent[index]);
            // The tag byte is kept and the new length is written as a big-endian u2; for
            // com/dradabex/WrapperActivity1 that is 0x00 then 0x1D (29).
            newStream.write((byte) ((newName.getBytes().length >> 8) & 0xff));
            newStream.write((byte) (newName.getBytes().length & 0xff));
            newStream.write(newName.getBytes());
        } else {
            for (int i = 0; i < len + 3; i++) {
                newStream.write(oldContent[index + i]);
            }
        }
    }

    /**
     * The caller owns and closes is; only the output stream is closed here.
     */
    private static File genFile(File tmpFolder, String suffix, InputStream is) throws IOException {
        File template = File.createTempFile("tmp", suffix, tmpFolder);
        FileOutputStream fout = new FileOutputStream(template);
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fout.write(buf, 0, len);
            }
        } finally {
            fout.close();
        }
        return template;
    }

    /**
     * Returns null only if the folder is missing and mkdirs fails; a null relativeDestPath puts
     * the file straight in destBaseFolder. Only the folder is made here, not the file itself.
     */
    private static File createFileByPath(String relativeDestPath,
                                         String filename, File destBaseFolder) {
        File file;
        if (relativeDestPath != null) {
            String parent = destBaseFolder.getPath();
            File dir = new File(parent + File.separator + relativeDestPath);
            if (!dir.exists()) {
                boolean isPathExisted = dir.mkdirs();
                if (isPathExisted) {
                    file = new File(dir, filename);
                } else {
                    file = null;
                }
            } else {
                file = new File(dir, filename);
            }
        } else {
            file = new File(destBaseFolder, filename);
        }
        return file;
    }
}
