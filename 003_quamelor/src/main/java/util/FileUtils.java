package util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * ファイル処理に関するユーティリティクラスです。
 */
public class FileUtils {

    /**
     * コンストラクタです。
     */
    public FileUtils() {
    }

    /**
     * File オブジェクトからファイル名だけを取り出すユーティリティです。
     * 
     * @param newFile
     *            ファイル名を取り出す File オブジェクト
     */
    public static String getName(File newFile) {
        String filepath = newFile.toString();
        // If there is no separator, lastIndexOf returns -1 and the whole path is returned.
        return filepath.substring(filepath
                .lastIndexOf(File.separator) + 1, filepath.length());
    } // End getName

    /**
     * 渡された File オブジェクトから文字列を返します。
     * 
     * @param newFile
     *            文字列の入ったファイル
     */
    public static String fileToString(File newFile) {
        String contents = "";
        String thisLine = "";
        BufferedReader br = null;

        try {
            br = new BufferedReader
                 (new InputStreamReader
                  (new FileInputStream(newFile), "UTF-8"));
            // readLine drops the line terminators, so every line, including the last, ends with a
            // single "\n".
            while ((thisLine = br.readLine()) != null) {
                contents = (contents + thisLine + "\n");
            }
        } catch (IOException e) {
            // On a read error the method does not throw; it returns whatever was read up to that
            // point.
            System.out.println("Error: " + e);
        } finally {
              try { if (br != null) br.close(); } catch (IOException io) {
                System.out.println("Error: " + io);
            }
        }
        return contents;
    } // End fileToString

    /**
     * 渡された文字列からファイルを作成します。新しく作成したファイルは、渡された ファイル名で作成されます。
     * 
     * @param newString
     *            ファイルに保存する String
     * @param filename
     *            新しく作成するファイルに付けるファイル名
     */
    public static File stringToFile(String newString, String filename) {

        BufferedWriter bw = null;
        try {
            // Passing false truncates any existing file. It is written in UTF-8, the charset
            // fileToString reads with.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, false), "UTF-8"));
            bw.write(newString);
        } catch (IOException e) {
            System.out.println("Error: " + e);
        } finally {
              try { if (bw != null) bw.close(); } catch (IOException io) {
                System.out.println("Error: " + io);
            }
        }
        // A File is returned even if the write failed.
        return new File(filename);
    } // End stringToFile

    /**
     * HTML のコード化をします。
     * 
     * @param orig
     *            コード化したい文字列
     * @return コード化された文字列
     */
    public static String encodeString(String orig) {
        // Null becomes an empty string, so callers can pass header values directly.
        if (orig == null) {
            return "";
        }
        StringBuffer strBuf = new StringBuffer();
        char[] chars = orig.toCharArray();
        // お好みの文字を追加してください。
        for (int i = 0; i < chars.length; i++) {
            switch (chars[i]) {
            case '<':
                strBuf.append("&lt;");
                break;
            case '>':
                strBuf.append("&gt;");
                break;
            // Each character is replaced only once and the output is never rescanned, so "&lt;"
            // becomes "&amp;lt;".
            case '&':
                strBuf.append("&amp;");
                break;
            case '"':
                strBuf.append("&quot;");
                break;
            case '\'':
                strBuf.append("&apos;");
                break;
            default:
                strBuf.append(chars[i]);
                break;
            } // switch
        } // for
        return strBuf.toString();
    } // encodeString
} // class
