/* Stand-in for the hosting platform: the attachment file service, on the folder named by system property "kd.files" (default: java.io.tmpdir/kd-files). */
package kd.bos.fileservice;

import java.nio.file.Paths;

public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        String dir = System.getProperty("kd.files", Paths.get(System.getProperty("java.io.tmpdir"), "kd-files").toString());
        return new FileService(Paths.get(dir).toAbsolutePath().normalize());
    }
}
