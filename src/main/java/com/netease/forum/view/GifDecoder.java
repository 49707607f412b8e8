package com.netease.forum.view;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {
    protected int status;// 解码状态: 0 正常, 1 格式错误, 2 无法打开
    protected InputStream input; // input
    protected int frameCount; // frame count
    protected int screenWidth; // 总区域的宽度
    protected int screenHeight; // 总区域的高度
    protected boolean gctFlag; // 全局颜色表标识
    protected int gctSize; // 全局颜色表大小
    protected int pixelAspect; // 像素比例

    protected int[] gct; // global color table
    protected int[] act; // active color table
    protected int[] lct; // local color table
    protected Vector<Frame> frames; // frames read from current file
    protected int bgIndex; // background color index
    protected int bgColor; // background color
    protected int lastBgColor; // previous bg color
    protected int lastDisposal = 0;
    protected boolean interlace; // interlace flag

    protected int imageX, imageY, imageW, imageH; // current frame area
    protected int lastImageX, lastImageY, lastImageW, lastImageH; // last
                                                                  // image
                                                                  // area
    protected byte[] pixels;
    protected short[] prefix;
    protected byte[] suffix;
    protected byte[] pixelStack;

    protected Bitmap image;
    protected Bitmap lastImage; // previous frame
    protected int transparentIndex; // transparent color index
    protected int loopCount = 1; // iterations; 0 = repeat forever
    protected boolean lctFlag; // local color table flag
    protected int lctSize; // local color table size
    protected int delay = 0; // delay in milliseconds
    protected int disposalMethod = 0;
    protected boolean transparency = false; // use transparent color
    private boolean headerParsed = false;

    /**
     * Returns the number of frames read from the file.
     * 
     * @return frame count
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Gets display duration for specified frame.
     * 
     * @param n
     *            int index of frame
     * @return delay in milliseconds
     */
    public int getDelay(int n) {
        delay = -1;
        if ((n >= 0) && (n < frameCount)) {
            delay = frames.elementAt(n).delay;
            if (delay < 20)
                delay = 100;
        }
        return delay;
    }

    /**
     * 返回Gif循环次数
     */
    public int getLoopCount() {
        return loopCount;
    }

    /**
     * Gets the image of the specified frame, wrapping around the frame count.
     */
    public Bitmap getFrame(int n) {
        Bitmap bitmap;
        if (frameCount <= 0) {
            bitmap = null;
        } else {
            n = n % frameCount;
            bitmap = frames.elementAt(n).image;
        }
        return bitmap;
    }

    /**
     * Creates new frame image from current data (and previous frames as
     * specified by their disposition codes).
     */
    protected void renderFrame() {
        // expose destination area
        int n = screenWidth * screenHeight;
        int[] dest = new int[n];

        // copy each source line to the appropriate place in the destination
        int pass = 1;
        int inc = 8;
        int iline = 0;
        if (lastDisposal > 0) {
            if (lastDisposal == 3) {
                // restore the frame before the previous one
                int n2 = frameCount - 2;
                if (n2 > 0) {
                    this.lastImage = getFrame(n2 - 1);
                } else {
                    lastImage = null;
                }
            }
            if (this.lastImage != null) {
                this.lastImage.getPixels(dest, 0, screenWidth, 0, 0, screenWidth, screenHeight);
                if (lastDisposal == 2) {
                    // 在之前图片填充背景色
                    int c = 0;
                    if (!transparency) {
                        c = lastBgColor;
                    }
                    for (int i = 0; i < lastImageH; i++) {
                        int y = i + lastImageY;
                        if (y >= screenHeight) {
                            break;
                        }
                        n = y * screenWidth + lastImageX;
                        int n2 = n + lastImageW;
                        int rowEnd = (y + 1) * screenWidth;
                        if (n2 > rowEnd) {
                            n2 = rowEnd;
                        }
                        for (int k = n; k < n2; k++) {
                            dest[k] = c;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < imageH; i++) {
            int line = i;
            if (interlace) {
                if (iline >= imageH) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += imageY;
            if (line < screenHeight) {
                int k = line * screenWidth;
                int dx = k + imageX; // start of line in dest
                int dlim = dx + imageW; // end of dest line
                if ((k + screenWidth) < dlim) {
                    dlim = k + screenWidth; // past dest edge
                }
                int sx = i * imageW; // start of line in source
                while (dx < dlim) {
                    // map color and insert in destination
                    int index = ((int) pixels[sx++]) & 0xff;
                    int c = act[index];
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }
        image = Bitmap.createBitmap(dest, screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
    }

    /**
     * Reads GIF image from stream
     * 
     * @param is
     *            stream containing GIF file.
     * @return read status code (0 = no errors)
     */
    public int read(InputStream is) {
        reset();
        if (is != null) {
            input = is;
            readHeader();
            if (!hasError()) {
                readContents();
                if (frameCount < 0) {
                    status = 1;
                }
            }
        } else {
            status = 2;
        }
        headerParsed = true;
        return status;
    }

    /**
     * Reads the remaining frames and closes the input stream.
     */
    public void readRemainingFrames() {
        readContents();
        try {
            input.close();
        } catch (Exception e) {
        }
    }

    /**
     * Decodes LZW image data into pixel array.
     * 解码LZW编码的图片数据
     */
    protected void decodeImageData() {
        int maxStackSize = 4096; // 最大的堆栈大小（最大解码位数12，2的12次方为4096）

        int npix = imageW * imageH; // 需解码的像素
        int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;

        // 初始化相关变量
        if ((pixels == null) || (pixels.length < npix)) {
            pixels = new byte[npix]; // 初始化像素
        }
        if (prefix == null) {
            prefix = new short[maxStackSize];
        }
        if (suffix == null) {
            suffix = new byte[maxStackSize];
        }
        if (pixelStack == null) {
            pixelStack = new byte[maxStackSize + 1];
        }

        // 初始化LZW解码表
        data_size = readByte();
        if (data_size < 0 || data_size >= 12) {
            status = 1;
            return;
        }
        clear = 1 << data_size;
        end_of_information = clear + 1;
        available = clear + 2;
        old_code = -1; // no previous code
        code_size = data_size + 1;
        code_mask = (1 << code_size) - 1;
        for (code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        // 解码
        datum = bits = count = first = top = pi = bi = 0;

        for (i = 0; i < npix;) {
            if (top == 0) {
                if (bits < code_size) {
                    // 读取下一个字节
                    if (count == 0) {
                        // 读取字节数据块
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (((int) block[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                // 获取编码信息
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // 解释编码
                if ((code > available) || (code == end_of_information)) {
                    break;
                }
                if (code == clear) {
                    // 重置解码表
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = -1;
                    continue;
                }
                if (old_code == -1) {
                    pixelStack[top++] = suffix[code];
                    old_code = code;
                    first = code;
                    continue;
                }
                in_code = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = old_code;
                }
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = ((int) suffix[code]) & 0xff;
                // 将编码加入堆栈
                if (available >= maxStackSize) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) old_code;
                suffix[available] = (byte) first;
                available++;
                if (((available & code_mask) == 0) && (available < maxStackSize)) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            // Pop a pixel off the pixel stack.
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        for (i = pi; i < npix; i++) {
            pixels[i] = 0; // clear missing pixels
        }
    }

    /**
     * Returns true if an error was encountered during reading/decoding
     */
    protected boolean hasError() {
        return status != 0;
    }

    /**
     * Initializes or re-initializes reader
     */
    protected void reset() {
        status = 0;
        frameCount = 0;
        frames = new Vector<Frame>();
        gct = null;
        lct = null;
    }

    /**
     * Reads a single byte from the input stream.
     */
    protected int readByte() {
        int k = 0;
        try {
            k = input.read();
        } catch (Exception e) {
            status = 1;
        }
        return k;
    }

    protected byte[] block = new byte[256]; // current data block
    protected int blockSize = 0; // block size

    /**
     * Reads next variable length block from input.
     * 
     * @return number of bytes stored in "buffer"
     */
    protected int readBlock() {
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                while (n < blockSize) {
                    count = input.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (n < blockSize) {
                status = 1;
            }
        }
        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     * 在输入流中取出按字节顺序3*ncolors个数据，每三个为一组，作为16进制RGB值。
     */
    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            int count;
            while (n < nbytes && (count = input.read(c, n, nbytes - n)) > 0) {
                n += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (n < nbytes) {
            status = 1;
        } else {
            tab = new int[256]; // 最大颜色大小为256
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = ((int) c[j++]) & 0xff;
                int g = ((int) c[j++]) & 0xff;
                int b = ((int) c[j++]) & 0xff;
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     * During the first read only the first image is decoded.
     */
    protected void readContents() {
        // read GIF file content blocks
        boolean done = false;
        while (!(done || hasError())) {
            int code = readByte();
            switch (code) {
                case 0x2C: // image separator
                    readImage();
                    if (!headerParsed) {
                        done = true;
                    }
                    break;
                case 0x21: // extension
                    code = readByte();
                    switch (code) {
                        case 0xf9: // graphics control extension
                            readGraphicControlExt();
                            break;
                        case 0xff: // application extension
                            readBlock();
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char) block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExt();
                            } else {
                                skipBlocks(); // don't care
                            }
                            break;
                        default: // uninteresting extension
                            skipBlocks();
                    }
                    break;
                case 0x3b: // terminator
                    done = true;
                    break;
                default:
                    this.status = 1;
            }
        }
    }

    /**
     * Reads Graphics Control Extension values:
     * disposal method, transparent color index and delay
     */
    protected void readGraphicControlExt() {
        readByte(); //始终为4，块大小
        int packed = readByte();
        disposalMethod = (packed & 0x1c) >> 2; // disposal method
        if (disposalMethod == 0) {
            disposalMethod = 1; // elect to keep old image if discretionary
        }
        transparency = (packed & 1) != 0;
        delay = readShort() * 10; // delay in milliseconds
        transparentIndex = readByte(); //透明色值
        readByte();// block terminator
    }

    /**
     * Reads GIF file header information.
     * Header Block 包括一个3字节的签名(Signature)和3字节的版本号(Version)</br>
     * 有效的签名内容是"GIF"</br>
     * 版本号可能是"87a"或"89a"</br>
     */
    protected void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        if (!id.startsWith("GIF")) {
            status = 1;
            return;
        }

        readLogicalScreenDescriptor(); // logical screen descriptor

        // global color table
        if (gctFlag && !hasError()) {
            gct = readColorTable(gctSize);
            if (gct != null && bgIndex >= 0 && bgIndex < gct.length) {
                bgColor = gct[bgIndex];
            }
        }
    }

    /**
     * Reads next frame image
     */
    protected void readImage() {
        imageX = readShort(); // (sub)image position & size
        imageY = readShort();
        imageW = readShort();
        imageH = readShort();
        if (imageX < 0 || imageY < 0 || imageW < 0 || imageH < 0
                || (long) imageW * imageH > Integer.MAX_VALUE) {
            status = 1;
            return;
        }

        int packed = readByte();
        lctFlag = (packed & 0x80) != 0; // 1 - local color table flag
        lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
        interlace = (packed & 0x40) != 0;

        if (lctFlag) {
            lct = readColorTable(lctSize); // read table
            act = lct; // make local table active
        } else {
            act = gct; // make global table active
            if (bgIndex == transparentIndex) {
                bgColor = 0;
            }
        }
        if (act == null) {
            status = 1; // no color table defined
        }

        if (hasError()) {
            return;
        }

        boolean useTransparent = transparency && transparentIndex >= 0 && transparentIndex < act.length;
        int save = 0;
        if (useTransparent) {
            save = act[transparentIndex];
            act[transparentIndex] = 0; // transparent color if specified
        }

        decodeImageData(); // decode pixel data
        skipBlocks();

        if (hasError()) {
            return;
        }

        frameCount++;

        // create new image to receive frame data
        image = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);

        renderFrame(); // transfer pixel data to image

        // create frame data
        frames.addElement(new Frame(image, delay));

        if (useTransparent) {
            act[transparentIndex] = save;
        }

        // reset for next frame
        saveLastFrame();
    }

    /**
     * 读取逻辑屏幕描述符</br>
     * 页头块描述输出设备的数据流作品的逻辑屏幕</br>
     * 要求宽度和高度跨页区，全局色彩映射表信息的标志，色彩分辨率的信息，全球调色板的存在，页背景颜色。 
     */
    protected void readLogicalScreenDescriptor() {
        // screen dimensions
        screenWidth = readShort();
        screenHeight = readShort();
        if (screenWidth < 0 || screenHeight < 0
                || (long) screenWidth * screenHeight > Integer.MAX_VALUE) {
            status = 1;
        }

        // packed fields
        int packed = readByte();
        gctFlag = (packed & 0x80) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        gctSize = 2 << (packed & 7); // 6-8 : gct size

        bgIndex = readByte(); // background color index
        pixelAspect = readByte(); // pixel aspect ratio
    }

    /**
     * Reads Netscape extenstion to obtain iteration count
     */
    protected void readNetscapeExt() {
        do {
            readBlock();
            if (block[0] == 1) {
                // loop count sub-block
                int b1 = ((int) block[1]) & 0xff;
                int b2 = ((int) block[2]) & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Reads next 16-bit value, LSB first
     */
    protected int readShort() {
        // read 16-bit value, LSB first
        return readByte() | (readByte() << 8);
    }

    protected void saveLastFrame() {
        // save results if needed for next frame
        lastDisposal = disposalMethod;
        lastImageX = imageX;
        lastImageY = imageY;
        lastImageW = imageW;
        lastImageH = imageH;
        lastImage = image;
        lastBgColor = bgColor;
        disposalMethod = 0;
        transparency = false;
        delay = 0;
        lct = null;

    }

    /**
     * Skips variable length blocks up to and including next zero length block.
     */
    protected void skipBlocks() {
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }

    static class Frame {
        public Bitmap image;
        public int delay;

        public Frame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }
}
