/*
 * Rearranges semi-planar YUV 4:2:0 frames held in byte arrays: a full-size luma plane followed by
 * one interleaved chroma plane of half its size. The two rotations allocate a new width*height*3/2
 * buffer and copy bytes into rotated order. frameMirror swaps bytes in place and returns the same
 * array. yv12Tonv21 keeps the luma plane and weaves the two separate chroma planes into byte
 * pairs.
 */
package com.vellaVo;

public class YUV420spRotateUtils {

  /**
   * 顺时针旋转90°
   */
  public static byte[] rotateYUVDegree90(byte[] data, int imageWidth, int imageHeight) {
      byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
      // Rotate the Y luma
      int i = 0;
      // Output is column-major over the source: each source column, read bottom to top, becomes
      // one output row of imageHeight bytes. For a 4x2 frame, yuv[0]=data[4] and yuv[1]=data[0].
      for (int x = 0; x < imageWidth; x++) {
          for (int y = imageHeight - 1; y >= 0; y--) {
              yuv[i] = data[y * imageWidth + x];
              i++;
          }
      }
      // Rotate the U and V color components
      i = imageWidth * imageHeight*3/2-1;
      // Chroma is filled from the end of the buffer backwards, taking byte pairs (x-1, x) one
      // column pair at a time, so each pair keeps its internal byte order. With an even width, x
      // visits every odd column.
      for (int x = imageWidth - 1; x > 0; x=x-2) {
          for (int y = 0; y < imageHeight/2; y++) {
              yuv[i] = data[(imageWidth*imageHeight)+(y * imageWidth)+x];
              i--;
              yuv[i] = data[(imageWidth*imageHeight)+(y * imageWidth)+(x-1)];
              i--;
          }
      }
      return yuv;
  }


  /**
   * 顺时针旋转270°
   */
  public static byte[] rotateYUVDegree270(byte[] data, int imageWidth, int imageHeight) {
      byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
      // Rotate the Y luma
      int i = 0;
      // Source columns are taken right to left, each read top to bottom, which turns the image a
      // quarter-turn counterclockwise.
      for (int x = imageWidth - 1; x >= 0; x--) {
          for (int y = 0; y < imageHeight; y++) {
              yuv[i] = data[y * imageWidth + x];
              i++;
          }
      }
      // Rotate the U and V color components
      i = imageWidth * imageHeight;
      // Chroma pairs are appended forward from the end of the luma plane, x-1 before x, so the
      // byte order within each pair is unchanged.
      for (int x = imageWidth - 1; x > 0; x=x-2) {
          for (int y = 0; y < imageHeight/2; y++) {
              yuv[i] = data[(imageWidth*imageHeight)+(y * imageWidth)+(x-1)];
              i++;
              yuv[i] = data[(imageWidth*imageHeight)+(y * imageWidth)+x];
              i++;
          }
      }
      return yuv;
  }

    // 镜像
    public byte[] frameMirror(byte[] ori_buffer, int width, int height) {
    	// Treats the buffer as height*3/2 rows of width bytes, so luma rows and interleaved chroma
    	// rows are reversed by the same loop.
    	int p = 0;
		int index = 0;
		// 逐行左右镜像
		for (p = 0; p < height * 3 / 2; p++) {
			for (int i = 0; i < width / 2; i++) {
				index = p * width + i;
				byte bt = ori_buffer[index];
				ori_buffer[index] = ori_buffer[(p + 1) * width - 1 - i];
				ori_buffer[(p + 1) * width - 1 - i] = bt;
			}
			// 色度行按 V/U 对镜像：恢复每对字节的顺序
			if (p >= height) {
				// Example: chroma row V0 U0 V1 U1 reverses to U1 V1 U0 V0, and the pair swap turns
				// it into V1 U1 V0 U0.
				for (int i = 0; i + 1 < width; i += 2) {
					index = p * width + i;
					byte bt = ori_buffer[index];
					ori_buffer[index] = ori_buffer[index + 1];
					ori_buffer[index + 1] = bt;
				}
			}
		}
        return ori_buffer;
    }


    public static byte[] yv12Tonv21(byte[] yv12bytes, int width, int height){
        byte[] nv21bytes = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        int length = frameSize/2; // 1/2
        System.arraycopy(yv12bytes,0,nv21bytes,0,frameSize);//Y分量直接赋值

        int j = 0;
        // i advances by two per pass (once in the body, once in the header), so j runs over the
        // frameSize/4 bytes of each chroma plane. The V plane starts at frameSize and the U plane
        // frameSize/4 later. For 4x2, nv21[8..11] = yv12[8], yv12[10], yv12[9], yv12[11].
        for (int i = 0; i < length; i++) {
            nv21bytes[frameSize+i] = yv12bytes[frameSize+j]; // V
            nv21bytes[frameSize+(++i)] = yv12bytes[frameSize/4+frameSize+j]; // U
            j++;
        }
        return nv21bytes;
    }


}
