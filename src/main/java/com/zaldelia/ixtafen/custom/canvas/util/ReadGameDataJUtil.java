/*
 * Reads a stroke file in a fixed binary layout into a DrawData wrapped in ParseDrawData.
 * readFileByteDataToBean reads the header from a first buffer of up to 1024 bytes, then hands the
 * same stream and buffer to byteToDrawData2, which walks the stroke records field by field. Before
 * each 4-byte field, checkAndRead moves leftover bytes to the buffer front and refills the rest
 * from the stream, so callers must always use the offset it returns.
 */
package com.zaldelia.ixtafen.custom.canvas.util;

import androidx.annotation.Nullable;

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData;
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData;
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData;
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ReadGameDataJUtil {

    /**
     *  通过数据流读取方式读取数据文件并解析
     *
     * @param is        输入流
     * @param byteData   缓存byte[]
     * @param drawData  画布对象*
     * @param count     笔触的个数*
     * @param offset    笔触数据开始的偏移量*
     * @throws IOException 流数据读取错误
     */
    private static void byteToDrawData2(InputStream is, byte[] byteData, DrawData drawData, int count, int offset) throws IOException {
        // Each stroke record is an int count, then two floats per counted point, then eight 4-byte
        // fields; a count of 3 gives 4 + 24 + 32 = 60 bytes.
        int length = byteData.length;
        for (int i=0;i<count;i++) {
            int offsetSize = 4;
            offset = checkAndRead(is,byteData, length, offset, offsetSize);
            int storedCount = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            // Rejects a negative count, or one whose floats exceed the buffer bytes after this int
            // plus what the stream reports as available; the long multiply keeps a huge count from
            // overflowing.
            if (storedCount < 0 || storedCount * 8L > (long) (length - offset - 4) + is.available()) {
                throw new IOException("Invalid point count: " + storedCount);
            }
            int pointCount = storedCount * 2;
            offset+=4;
            float[] touches = new float[pointCount];
            for (int j = 0; j<touches.length; j++) {
                offset = checkAndRead(is,byteData, length, offset, offsetSize);
                touches[j] = ByteUtil.INSTANCE.byte2float(byteData, offset);
                offset += offsetSize;
            }
            offset = checkAndRead(is,byteData, length, offset, offsetSize);
            int index = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            // Passes offset + 4 so the check covers the next field rather than the one just read;
            // the result points at that field, or at 0 after a refill.
            offset = checkAndRead(is,byteData, length, offset + offsetSize, offsetSize);
            int type = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            offset = checkAndRead(is,byteData, length, offset + offsetSize, offsetSize);
            float brushSize = ByteUtil.INSTANCE.byte2float(byteData, offset);
            offset = checkAndRead(is,byteData, length, offset + 4, 4);
            int color = ByteUtil.INSTANCE.byteToColor(byteData, offset);
            offset = checkAndRead(is,byteData, length, offset + offsetSize, offsetSize);
            int transMode = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            offset = checkAndRead(is,byteData, length, offset + offsetSize, offsetSize);
            int diffMode = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            offset = checkAndRead(is,byteData, length, offset + offsetSize, offsetSize);
            int dataVersion = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            offset = checkAndRead(is,byteData, length, offset + offsetSize, offsetSize);
            int canvasVersion = ByteUtil.INSTANCE.byteToInt(byteData, offset);
            offset = offset + offsetSize;
            // 1 = 线条, 2 = 点
            if (type == 1) {
                drawData.addAttr(new LineData(index, touches, brushSize, color, transMode, diffMode, dataVersion, canvasVersion));
            }else if (type == 2) {
                drawData.addAttr(new PointData(index, touches, brushSize, color, transMode, diffMode, dataVersion, canvasVersion));
            }
        }
    }

    /**
     * 检查缓存中剩余的数据是否够读取，不够时从输入流补充数据
     * @param is 输入流
     * @param byteData 读取缓存数组
     * @param length 数组长度
     * @param offset 流数据偏移量
     * @param reader 需要读取的长度
     * @return 补充数据后返回 0，否则返回原偏移量
     * @throws IOException 流数据读取错误
     */
    private static int checkAndRead(InputStream is,  byte[] byteData,int length, int offset, int reader) throws IOException {
        // over counts the unread bytes; with length 1024 and offset 1022, 2 remain, fewer than 4,
        // so they move to indices 0 and 1 and the stream fills from index 2.
        int over = length - offset;
        //是否读完了所有的数据，即缓存数据
        if (over < reader) {
            //不够读取的数据，从当前的有效开始 复制到头部，并且读取更多的信息
            System.arraycopy(byteData,offset,byteData,0,over);
            //读取后面的所有数据
            is.read(byteData, over,  length - over);
            return 0;
        }
        return offset;
    }



    @Nullable
    public static ParseDrawData readFileByteDataToBean(String path) {
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        long length = file.length();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int len = 1024;
            // The buffer matches the file length below 1024 bytes, otherwise 1024; a 10-byte file
            // gets a 10-byte buffer.
            len = length < 1024 ? (int) length : len;
            if (len < 4) {
                return null;
            }
            byte[] byteData = new byte[len];
            fis.read(byteData, 0, len);
            int index = 0;
            int dataVersion = ByteUtil.INSTANCE.byteToInt(byteData, index);
            // Any version other than 1 stops here with a 1024 by 1024 DrawData, color 0 and no
            // strokes.
            if (dataVersion != 1) {
                DrawData drawData = new DrawData(dataVersion,1024,1024,0);
                return new ParseDrawData(drawData,null,null);
            }
            // Version 1 needs a 20-byte header: version, width, height, color and stroke count at
            // offsets 0, 4, 8, 12 and 16.
            if (len < 20) {
                return null;
            }
            index +=4;
            int width = ByteUtil.INSTANCE.byteToInt(byteData, index);
            index +=4;
            int height = ByteUtil.INSTANCE.byteToInt(byteData, index);
            index +=4;
            int cutColor = ByteUtil.INSTANCE.byteToColor(byteData, index);
            index +=4;
            DrawData drawData = new DrawData(dataVersion,width,height,cutColor);
            //笔触个数
            int totalSize = ByteUtil.INSTANCE.byteToInt(byteData, index);
            index +=4;
            byteToDrawData2(fis,byteData,drawData,totalSize,index);
            return new ParseDrawData(drawData,null,null);
        } catch (FileNotFoundException err1) {
            // Read errors, including an invalid point count, are printed and end in the null
            // return; the finally block closes any opened stream.
            err1.printStackTrace();
        } catch (IOException err2) {
            err2.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
