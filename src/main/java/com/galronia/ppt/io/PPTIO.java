/*
 * Renders each slide of a .ppt or .pptx file to an image file, one per slide, under a given
 * directory. doPPTtoImage2007 reads with XMLSlideShow, and doPPTtoImage reads with the HSLF
 * classes. Otherwise both follow the same path: extension check, read the page size, paint each
 * slide onto a white canvas of that size, and write path/picName_n.picType. A slide that fails to
 * draw is logged and skipped. Any other failure is logged and returns false.
 */
package com.galronia.ppt.io;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PPTIO {
	private static final Logger logger = LoggerFactory.getLogger(PPTIO.class);
	
	/**
	 * 检查文件是否为ppt或pptx
	 * @param file 文件
	 * @return 是否为ppt文件
	 */
    private static boolean checkFile(File file){  
        // The suffix test is case-sensitive and depends on the file name only, so "deck.PPT" is
        // rejected and a misnamed file passes.
        if(!file.getName().endsWith(".ppt") && !file.getName().endsWith(".pptx")){  
            return false;  
        }  
        return true;  
    }  
  
    
    
    /**
     * ppt 2007版本
     * @param file ppt文件
     * @param path  转换成图片指定输出根目录
     * @param picName 转换成图片名称
     * @param picType 转换成图片类型 (jpg png jpeg ...)
     * @return
     */
    @SuppressWarnings("unused")
	public static boolean doPPTtoImage2007(File file, String path, String picName, String picType){  
        try{  
            // Inside the try, a null file throws NullPointerException here and is caught, giving
            // false.
            if(!checkFile(file)){  
                return false;  
            }  
            //1、得到ppt  
            FileInputStream is = new FileInputStream(file);  
            XMLSlideShow xmlSlideShow = new XMLSlideShow(is);  
            //2、获取每一张幻灯片  
            XSLFSlide[] xslfSlides = xmlSlideShow.getSlides();  
            //3、每一张幻灯片都是一张图片  
            Dimension pgsize = xmlSlideShow.getPageSize();  
            int width = pgsize.width;  
            int height = pgsize.height;  
            // The stream can be closed here because the slides and the page size have already been
            // read from it.
            is.close();
            
            for(int i = 0 ; i < xslfSlides.length ; i ++){  
                logger.info("第" +(i+1) + "页。");  
                // TYPE_INT_RGB has no alpha, so without the white fill below, areas the slide
                // leaves unpainted would stay black.
                BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);// 图像对象  
                Graphics2D graphics = img.createGraphics();  
                //清除背景  
                graphics.setPaint(Color.white);  
                graphics.fill(new Rectangle2D.Float(0, 0, width,height));  
                try{  
                    xslfSlides[i].draw(graphics);  
                    
                }catch (Exception e) {  
                    logger.error("PPT转图片 （jpeg）(2003)异常-" +(i+1),e);  
                    // Skipping keeps the numbering by slide position, so if slide 3 fails the
                    // files are _1, _2, _4 and so on.
                    continue;  
                }  
                
                // The name is built from the arguments and the 1-based slide number, e.g. path
                // "out", picName "deck", picType "jpg", i = 0 gives "out/deck_1.jpg"; the
                // directory must already exist.
                FileOutputStream out = new FileOutputStream(path + "/"  + picName + "_" + (i+1) + "." + picType);  
                //将BufferedImage转换为输出流出去  
                ImageIO.write(img, "jpeg", out);  
                out.close();  
            }  
            // True even when some slides were skipped because they failed to draw.
            return true;  
        }catch (Exception e) {  
            logger.error("PPT转图片 （jpeg）(2007)异常",e);  
            return false;  
        }  
    }  
    
    /**
     * 2003版本
     * @param file
     * @param path
     * @param picName
     * @param picType
     * @return
     */
    public static boolean doPPTtoImage(File file, String path, String picName, String picType){  
        // This check runs before the try, so a null file throws NullPointerException to the caller
        // instead of returning false.
        if(!checkFile(file)){  
            return false;  
        }  
        try {  
            //1、得到ppt  
            FileInputStream is = new FileInputStream(file);  
            // The HSLF slide show is parsed in full before the stream is closed on the next line.
            SlideShow ppt = new SlideShow(new HSLFSlideShow(is));  
            is.close();  
            //2、获取每一张幻灯片  
            Dimension pgsize = ppt.getPageSize();  
            int width = pgsize.width;  
            int height = pgsize.height;  
            Slide[] slides = ppt.getSlides();  
            // 3、每一张幻灯片都是一张图片  
            for (int i = 0; i < slides.length; i++) {  
                logger.info("第" + (i + 1) + "页。");  
                BufferedImage img = new BufferedImage(width, height,  
                        BufferedImage.TYPE_INT_RGB);// 图像对象  
                Graphics2D graphics = img.createGraphics();  
                // 清除背景  
                graphics.setPaint(Color.white);  
                // Same white background as the 2007 path, covering the page size taken once for
                // all slides.
                graphics.fill(new Rectangle2D.Float(0, 0, width, height));  
                try {  
                    slides[i].draw(graphics);  
  
                } catch (Exception e) {  
                    logger.error("PPT转图片 （jpeg）(2003)异常-" + (i + 1), e);  
                    continue;  
                }  
                // Naming follows the 2007 path: path + "/" + picName + "_" + slide number + "." +
                // picType.
                FileOutputStream out = new FileOutputStream(path + "/"  
                        + picName + "_" + (i + 1) + "." + picType);  
                // 将BufferedImage转换为输出流出去  
                ImageIO.write(img, "jpeg", out);  
                out.close();  
            }  
            return true;  
        } catch (Exception e) {  
            logger.error("PPT转图片 （jpeg）(2003)异常", e);  
            e.printStackTrace();  
            return false;  
        }  
    } 
    
	public static void main(String[] args) throws FileNotFoundException, IOException {
	}
}
