/*
 * Wraps one Apache Commons Net FTPClient to upload, download and delete files on a server whose
 * host, port and credentials are read from RuicherConfig. Each public operation opens a connection
 * through openConnect, does its work, then closes through closeConnect. It reports every step to a
 * caller-supplied listener as one of the string constants below, plus a number and a file. Uploads
 * enter the remote directory and store each file under its local name, while ProgressInputStream
 * counts the bytes read to report progress. Downloads check the remote listing, skip a local copy
 * that is already complete, and report progress every 5%. All operations share the single
 * ftpClient field.
 */
package com.pelsatra.ruicher.util;

import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 实现FTP功能的客户端
 */
public class FtpUtil {

    private static final String TAG = "FtpUtil";
    /**
     * Host, port, user name and password are copied from RuicherConfig when the instance is
     * created, so later changes to the config do not affect an existing FtpUtil.
     */
    private String hostName = RuicherConfig.FTP_HOST;
    /*标志连接服务器之侦听端口*/
    private int serverPort = RuicherConfig.FTP_PORT;
    private String userName = RuicherConfig.FTP_USERNAME;
    private String password = RuicherConfig.FTP_PASSWORD;
    /**
     * One client is reused for every connect and disconnect cycle; it is created in the
     * constructor and never replaced.
     */
    private FTPClient ftpClient = null;

    //----------------通用常量------------------------------
    public final static String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    public final static String FTP_CONNECT_FAIL = "ftp连接失败";
    public final static String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
    public final static String FTP_FILE_NOTEXISTS = "ftp上文件不存在";

    //----------------上传常量------------------------------
    public final static String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public final static String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    /**
     * Sent repeatedly by ProgressInputStream during an upload, with the number of bytes read so
     * far as uploadSize.
     */
    public final static String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    //----------------下载常量------------------------------
    public final static String FTP_DOWN_LOADING = "ftp文件正在下载";
    public final static String FTP_DOWN_SUCCESS = "ftp文件下载成功";
    public final static String FTP_DOWN_FAIL = "ftp文件下载失败";

    //----------------删除常量------------------------------
    public final static String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
    public final static String FTP_DELETEFILE_FAIL = "ftp文件删除失败";

    /**
     * The constructor only creates the client; nothing is connected until an operation calls
     * openConnect.
     */
    public FtpUtil() {
        ftpClient = new FTPClient();
    }

    /**
     * 上传单个文件
     * @param localFile 本地文件
     * @param remotePath ftp文件路径
     * @throws IOException
     */
    public void uploadSingleFile(File localFile, String remotePath, UploadProgressListener listener) throws IOException {
        // When connecting fails, uploadBeforeOperate reports FTP_CONNECT_FAIL and rethrows, so
        // neither a result step nor FTP_DISCONNECT_SUCCESS follows.
        uploadBeforeOperate(remotePath, listener);
        // If storeFile throws, uploadingSingle disconnects and rethrows, so uploadAfterOperate is
        // skipped and the listener never gets FTP_DISCONNECT_SUCCESS.
        boolean flag = uploadingSingle(localFile, listener);
        if (flag) {
            // The size argument is 0 for the final result; byte counts only arrive with
            // FTP_UPLOAD_LOADING steps.
            listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, localFile);
        } else {
            listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, localFile);
        }
        uploadAfterOperate(listener);
    }

    /**
     * 上传多个文件。
     * @param fileList 本地文件列表
     * @param remotePath ftp文件路径
     * @throws IOException
     */
    public void uploadMultiFile(LinkedList<File> fileList, String remotePath, UploadProgressListener listener) throws IOException {
        boolean flag;
        // One connection and one remote directory serve the whole list; a file whose store returns
        // false is reported and the loop moves on, while an IOException ends the loop and skips
        // the remaining files.
        uploadBeforeOperate(remotePath, listener);
        for (File singleFile : fileList) {
            flag = uploadingSingle(singleFile, listener);
            if (flag) {
                listener.onUploadProgress(FTP_UPLOAD_SUCCESS, 0, singleFile);
            } else {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, singleFile);
            }
        }
        uploadAfterOperate(listener);
    }

    /**
     * 上传单个文件
     * @param localFile
     * @return true上传成功, false上传失败
     * @throws IOException
     */
    private boolean uploadingSingle(File localFile, UploadProgressListener listener) throws IOException {
        boolean flag;
        //创建输入流
        BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(localFile));
        //创建上传流
        ProgressInputStream progressInput = new ProgressInputStream(buffIn, listener, localFile);
        //上传
        try {
            // The name is relative to the working directory set in uploadBeforeOperate; storeFile
            // returns false when the server gives a negative reply.
            flag = ftpClient.storeFile(localFile.getName(), progressInput);
        } catch (IOException e) {
            // The client is disconnected before rethrowing, so it is not left holding an open
            // control connection.
            ftpClient.disconnect();
            throw e;
        } finally {
            // Runs on success and on failure; closing buffIn closes the FileInputStream beneath
            // it.
            buffIn.close();
        }
        return flag;
    }

    private void uploadBeforeOperate(String remotePath, UploadProgressListener listener) throws IOException {
        //创建ftp链接
        try {
            openConnect();
            listener.onUploadProgress(FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
            throw e1;
        }
        //设置模式
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        // The results of makeDirectory and changeWorkingDirectory are not checked, so a directory
        // that already exists does not stop the upload.
        ftpClient.makeDirectory(remotePath);
        ftpClient.changeWorkingDirectory(remotePath);
    }

    private void uploadAfterOperate(UploadProgressListener listener) throws IOException {
        closeConnect();
        listener.onUploadProgress(FTP_DISCONNECT_SUCCESS, 0, null);
    }

    /**
     * 从ftp上下载文件
     * @param serverPath ftp上文件夹路径
     * @param localPath 本地文件夹路径
     * @param fileName 文件名
     * @throws Exception
     */
    public void downloadSingleFile(String serverPath, String localPath, String fileName, DownLoadProgressListener listener) throws Exception {
        // Steps reported: connect result, optional FTP_DOWN_LOADING percentages, success, fail or
        // FTP_FILE_NOTEXISTS, then FTP_DISCONNECT_SUCCESS.
        try {
            openConnect();
            // Unlike the upload path, a connection failure here is reported and the method returns
            // without throwing.
            listener.onDownLoadProgress(FTP_CONNECT_SUCCESSS, 0, null);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onDownLoadProgress(FTP_CONNECT_FAIL, 0, null);
            return;
        }

        // Listing the full path doubles as an existence check: an empty array means the file is
        // absent, and files[0].getSize() gives the remote size.
        FTPFile[] files = ftpClient.listFiles(serverPath + "/" + fileName);
        if (files.length != 0) {
            //创建本地文件夹
            File mkFile = new File(localPath);
            if (!mkFile.exists()) {
                mkFile.mkdirs();
            }
            //本地文件完整路径
            String s = localPath + fileName;
            //ftp文件大小
            long serverSize = files[0].getSize();
            // localPath is joined to fileName without a separator, so it must end with one: "dl/"
            // + "a.zip" gives "dl/a.zip", but "dl" gives "dla.zip".
            File localFile = new File(s);
            long localSize = 0;
            // A local file whose length equals the server size counts as complete and is reported
            // as success without a transfer; any other existing file is deleted, so localSize is
            // always 0 when it reaches setRestartOffset.
            if (localFile.exists()) {
                localSize = localFile.length(); //如果存在文件
                if (localSize == serverSize) { //文件存在且完整
                    listener.onDownLoadProgress(FTP_DOWN_SUCCESS, 0, localFile);
                    downloadAfterOperate(listener);
                    return;
                } else { //文件不完整
                    localFile.delete(); //删除文件，重新下载
                    localSize = 0;
                }
            }

            // step is one percent of the server size. For example, 1,000,000 bytes gives a step of
            // 10,000, so currentSize / step is the percentage. Files under 100 bytes give a step
            // of 0, which the guard below skips, so they send no progress steps.
            long step = serverSize / 100;
            //已下载内容大小
            long process = 0;
            long currentSize = 0;
            //打开本地文件流
            OutputStream out = new FileOutputStream(localFile, true);
            InputStream input = null;
            try {
                //进行断点续载
                ftpClient.setRestartOffset(localSize);
                input = ftpClient.retrieveFileStream(serverPath + "/" + fileName);
                // retrieveFileStream returns null when the server refuses the transfer; the
                // finally block still closes the output stream.
                if (input == null) {
                    listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
                    downloadAfterOperate(listener);
                    return;
                }
                byte[] b = new byte[1024 * 10];
                int length = 0;
                while ((length = input.read(b)) != -1) {
                    out.write(b, 0, length);
                    currentSize = currentSize + length;
                    // A progress step is sent only when the whole percentage changes and is a
                    // multiple of 5. For example, with a step of 1,000, 10,240 bytes gives 10 and
                    // is reported. A single read can jump past a multiple of 5, and then that
                    // value is not reported.
                    if (step > 0 && (currentSize / step) != process) {
                        process = (currentSize / step);
                        if (process % 5 == 0) {//每5%回调一次
                            listener.onDownLoadProgress(FTP_DOWN_LOADING, process, null);
                        }
                    }
                }
                out.flush();
            } finally {
                out.close();
                if (input != null) {
                    input.close();
                }
            }

            // completePendingCommand reads the server's final reply after the data stream has been
            // closed above; false means the transfer did not complete, and the partial local file
            // is deleted.
            if (ftpClient.completePendingCommand()) {
                listener.onDownLoadProgress(FTP_DOWN_SUCCESS, 0, new File(s));
            } else {
                if (localFile != null) {
                    localFile.delete();
                }
                listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
            }
        } else {
            listener.onDownLoadProgress(FTP_FILE_NOTEXISTS, 0, null);
        }
        downloadAfterOperate(listener);
    }

    private void downloadAfterOperate(DownLoadProgressListener listener) throws IOException {
        closeConnect();
        listener.onDownLoadProgress(FTP_DISCONNECT_SUCCESS, 0, null);
    }

    /**
     * 删除单个文件
     * @param serverPath
     * @throws Exception
     */
    public void deleteSingleFile(String serverPath, DeleteFileProgressListener listener) throws Exception {
        try {
            openConnect();
            listener.onDeleteProgress(FTP_CONNECT_SUCCESSS);
        } catch (IOException e1) {
            e1.printStackTrace();
            listener.onDeleteProgress(FTP_CONNECT_FAIL);
            return;
        }
        // The listing serves as an existence check, so a missing path reports FTP_FILE_NOTEXISTS
        // without calling deleteFile.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            listener.onDeleteProgress(FTP_FILE_NOTEXISTS);
        } else {
            if (ftpClient.deleteFile(serverPath)) {
                listener.onDeleteProgress(FTP_DELETEFILE_SUCCESS);
            } else {
                listener.onDeleteProgress(FTP_DELETEFILE_FAIL);
            }
        }
        closeConnect();
        listener.onDeleteProgress(FTP_DISCONNECT_SUCCESS);
    }

    /**
     * 打开ftp连接
     * @throws IOException
     */
    public void openConnect() throws IOException {
        //设置ftp字符集
        ftpClient.setControlEncoding("UTF-8");
        //链接ftp服务器
        ftpClient.connect(hostName, serverPort);
        //获取链接的应答码
        int reply = ftpClient.getReplyCode();
        //判断是否链接成功
        if (!FTPReply.isPositiveCompletion(reply)) {
            // Disconnecting before throwing leaves the client ready for a fresh connect on the
            // next call.
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        //登陆ftp服务器
        ftpClient.login(userName, password);
        //获取登陆的应答码
        reply = ftpClient.getReplyCode();
        //判断是否登陆成功
        if (!FTPReply.isPositiveCompletion(reply)) {
            // Success is judged by the reply code after login rather than by the boolean that
            // login returns.
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        } else {
            // The first word of the server's system type, such as "UNIX" from "UNIX Type: L8",
            // selects the listing parser for listFiles. Passive mode and binary type then apply to
            // later transfers on this connection.
            FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
            conf.setServerLanguageCode("zh");
            ftpClient.configure(conf);
            //ftp的被动模式
            ftpClient.enterLocalPassiveMode();
            //设置二进制传输
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        }
    }

    /**
     * 关闭ftp连接
     * @throws IOException
     */
    public void closeConnect() throws IOException {
        // Every public operation ends here, so each one opens a new connection.
        if (ftpClient != null) {
            //退出ftp
            ftpClient.logout();
            //断开连接
            ftpClient.disconnect();
        }
    }

    /**
     * uploadSize carries the bytes read so far for FTP_UPLOAD_LOADING and is 0 otherwise;
     * targetFile is null for connection steps.
     */
    public interface UploadProgressListener {
        void onUploadProgress(String currentStep, long uploadSize, File targetFile);
    }

    /**
     * downProcess is a percentage for FTP_DOWN_LOADING and 0 otherwise; targetFile is the local
     * file on FTP_DOWN_SUCCESS and null for other steps.
     */
    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File targetFile);
    }

    public interface DeleteFileProgressListener {
        void onDeleteProgress(String currentStep);
    }

    /**
     * An inner class, so it needs an enclosing FtpUtil. It passes reads through to the wrapped
     * stream while keeping a running byte count for progress reports.
     */
    public class ProgressInputStream extends InputStream {
        private final static int TEN_KILOBYTES = 1024 * 10;
        private InputStream inputStream;
        private long progress;
        /**
         * Holds the byte count at the last report, so reports are spaced by bytes read rather than
         * by read calls.
         */
        private long lastUpdate;
        private UploadProgressListener listener;
        private File localFile;
        private boolean closed;

        public ProgressInputStream(InputStream inputStream, UploadProgressListener listener, File localFile) {
            this.inputStream = inputStream;
            this.progress = 0;
            this.lastUpdate = 0;
            this.listener = listener;
            this.localFile = localFile;
            this.closed = false;
        }

        @Override
        public int read() throws IOException {
            int count = inputStream.read();
            // A single-byte read adds 1 unless it hit end of stream.
            incrementCounterAndUpdateDisplay(count == -1 ? -1 : 1);
            return count;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int count = inputStream.read(b, off, len);
            return incrementCounterAndUpdateDisplay(count);
        }

        @Override
        public void close() throws IOException {
            // InputStream.close does nothing, so the wrapped stream stays open here;
            // uploadingSingle closes buffIn itself. A second close throws.
            super.close();
            if (this.closed) {
                throw new IOException("already closed");
            }
            this.closed = true;
        }

        private int incrementCounterAndUpdateDisplay(int count) {
            // Counts of 0 or -1 (end of stream) leave the total unchanged, but the report check
            // still runs.
            if (count > 0) {
                this.progress += count;
            }
            this.lastUpdate = maybeUpdateDisplay(this.progress, this.lastUpdate);
            return count;
        }

        private long maybeUpdateDisplay(long progress, long lastUpdate) {
            // A report is sent only once more than 10,240 bytes have passed since the last one.
            // With 4,096-byte reads, the first report comes at 12,288 and the next at 24,576.
            if (progress - lastUpdate > TEN_KILOBYTES) {
                lastUpdate = progress;
                listener.onUploadProgress(FTP_UPLOAD_LOADING, progress, localFile);
            }
            return lastUpdate;
        }
    }

}
