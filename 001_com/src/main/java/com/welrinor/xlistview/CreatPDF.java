/*
 * Builds a timeline PDF with iText from a list of News records. It writes a cover page (a
 * full-page background image, a centred logo and a credit line), then one section per record: a
 * category heading, the right-aligned time, indented content and any images fetched from the
 * server. setPdfPath must be called first, because createPDF joins that string directly with the
 * file name. Records are written in the reverse of the given order. The method returns true only
 * after the document is closed, and each caught failure returns false.
 */
package com.welrinor.xlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfWriter;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.utils.UrlCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreatPDF {
	/**
	 * 创建pdf文件,list是要显示的数据,filename是文件名(不含扩展名)
	 */

	int layoutId = R.layout.memberr1;// 附文件试图ID
	/**
	 * Output directory prefix. It should end with a path separator, since "/x/pdf/" plus "a" gives
	 * "/x/pdf/a.pdf", but "/x/pdf" plus "a" gives "/x/pdfa.pdf".
	 */
	private  String mPdfPath;

	/**
	 * Writes a cover page, then one section per entry. Returns false on document or I/O errors,
	 * when the file cannot be opened, and when an entry cannot be written.
	 */
	public boolean createPDF(Context c, List<News> list, String filename) {
		BaseFont bfChinese;
		Font headFont;
		Font headFont1;
		Font headFont2;
		Font headFont3;
		Paragraph parinfo;

		Document document = new Document();
		document.addTitle("时光轴");
		
		document.addSubject("主题");
		document.addKeywords("关键字");
		document.addAuthor("创建者---Nemo");
		document.setPageSize(PageSize.A4);
		try {
			// mkdir creates only the last directory level, so the parent directories must already
			// exist.
			File f = new File(mPdfPath);
			if (!f.exists()) {
				f.mkdir();
			}
			File fi = new File(mPdfPath+filename+".pdf");
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fi));
			// Keeps images in the order they are added relative to the text, instead of letting
			// iText move a large image after later paragraphs.
			writer.setStrictImageSequence(true);
			document.open();
			// Selects a CJK font with a horizontal Unicode encoding, not embedded in the file, so
			// the Chinese headings and content can be drawn.
			bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
					BaseFont.NOT_EMBEDDED);// 使用系统字库,物色中文字体

			headFont = new Font(bfChinese, 18, Font.NORMAL);// 表头
			headFont1 = new Font(bfChinese, 22, Font.NORMAL);// 表头
			headFont2 = new Font(bfChinese, 15, Font.NORMAL);// 表头
			headFont3 = new Font(bfChinese, 23, Font.NORMAL);// 表头 字体

			new PdfPCell(new Paragraph("1testPdf 中文字体",
					headFont));// 表头 字

			// The nine leading line breaks push the credit line down the cover, below the logo.
			parinfo = new Paragraph("\n\n\n\n\n\n\n\n\n" + "示例软件工作室出品\n",
					headFont2);

			/** 设置图片背景 s */
			ByteArrayOutputStream baos = new ByteArrayOutputStream();//新建一个字节数组输出流
			Bitmap mBitmap = BitmapFactory.decodeResource(
					c.getResources(), R.drawable.loading);
			// Image.getInstance needs encoded image bytes rather than a Bitmap, so the resource is
			// re-encoded to PNG in memory first.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			Image bgjpg = Image.getInstance(baos.toByteArray());
			bgjpg.setAbsolutePosition(0, 0);// 绝对位置
			// 595 by 842 points is the A4 page size set above, so with the bottom-left origin the
			// image covers the whole cover page.
			bgjpg.scaleAbsolute(595, 842);//  自定义大小
			bgjpg.setAlignment(-1);// 不指定对齐方式
			document.add(bgjpg);
			/** 设置图片背景 e */
			
			/** 设置图片logo s */
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			Bitmap mBitmap2 = BitmapFactory.decodeResource(
					c.getResources(), R.drawable.loading_appname);
			mBitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
			
			Image jpg1 = Image.getInstance(baos2.toByteArray());
			jpg1.setAlignment(Image.ALIGN_CENTER);
			// Only shrinks the image. For example, an 800x300 logo becomes 400x150, while a
			// 300x200 logo keeps its size.
			if (jpg1.getWidth() > 400 || jpg1.getHeight() > 400) {//如果图片大于400*400
				jpg1.scaleToFit(400, 400);// 大小
			}
			
			document.add(new Paragraph("\n\n\n"));
			document.add(jpg1);
			parinfo.setAlignment(Image.ALIGN_CENTER);
			document.add(parinfo);

			// Ends the cover so the first record starts on a fresh page.
			document.newPage();

			/** 从数据集中取数 *///也就是有数据的情况下
			if (list != null && list.size() != 0) {
				// Reverses a copy, so the caller's list keeps its order.
				list = new ArrayList<News>(list);
				Collections.reverse(list);//逆向排序
				String str;
				try {
					for (int i = 0; i < list.size(); i++) {//遍历整个集合
						News ns = list.get(i);//临时存放变量
						Paragraph parItem=null;
						 // flag must parse as an integer. A parse failure lands in the catch
						 // below, which returns false.
						 switch(Integer.parseInt(ns.getFlag())) {
							  case -1:
								  parItem = new Paragraph("默认回忆", headFont3);
							   break;
							  case 0:  
								  parItem = new Paragraph("金色童年", headFont3);
							   break;
							  case 1: 
								  parItem = new Paragraph("青葱岁月", headFont3);
							   break;
							  case 2: 
								  parItem = new Paragraph("教育经历", headFont3);
							   break;
							  case 3:  
								  parItem = new Paragraph("家族家庭", headFont3);
							   break;
							  case 4:  
								  parItem = new Paragraph("事业拼搏", headFont3);
							   break;
							  case 5:  
								  parItem = new Paragraph("成功喜悦", headFont3);
							   break;
							  case 6:  
								  parItem = new Paragraph("亲朋好友", headFont3);
							   break;
							  case 7:  
								  parItem = new Paragraph("社会往来", headFont3);
							   break;
							  default : 
							   break;
							}
						document.add(parItem);
						String times=ns.getTimes();
						Paragraph partimes = new Paragraph(times, headFont);  
						partimes.setAlignment(Paragraph.ALIGN_RIGHT);// 居右显示
						// Two ideographic spaces indent the first line of the content.
						str = "　　" + ns.getContents();
						// 获取内容--str
						Paragraph parcontent = new Paragraph(str, headFont1);
						document.add(partimes);
						document.add(parcontent);

						/** 加图片 s */
						if(!ns.getPaths().equals("")){//有图片地址，否则不用轮询变量
							String paths=ns.getPaths();
							Log.i("Moyus", "str=========="+paths);
							String separator = "_SEPARATOR_";
							// split takes a regex, but this separator has no special characters
							// and so matches literally. For example, "a.jpg_SEPARATOR_b.jpg" gives
							// two names.
							String strs[] = paths.split(separator);
							for (int j = 0; j < strs.length; j++) {
								//一个内容一张或多张图片
								Log.i("Moyus", "str===="+"i======"+strs[j]);
								// Each image is loaded from a URL made of the ip_url string
								// resource, a fixed folder, the stored uuid (empty if none is
								// stored) and the encoded name. A load failure lands in the catch
								// below.
								Image jpg = Image.getInstance(c.getString(R.string.ip_url)+ "ASHX/UpLoadImg/"
										+ c.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("uuid", "")
										+ "/" + UrlCode.toCode(strs[j]));
								jpg.setAlignment(Image.MIDDLE); //设置图片居中
								jpg.scalePercent(50f); 
								if (jpg.getWidth() > 200 ) {//如果图片宽度大于200
									jpg.scaleToFit(200, 200);// 大小
								} 
								document.add(jpg);
							}
						}

						/** 加图片 e */
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("文件没有找到!");
			Log.i("Moyus", "文件没有找到!");
			return false;
		} catch (DocumentException de) {
			System.err.println("Document异常:" + de.getMessage());
			Log.i("Moyus", "Document异常:" + de.getMessage());
			return false;
		} catch (IOException ioe) {
			System.err.println("IO流异常:" + ioe.getMessage());
			Log.i("Moyus", "IO流异常:" + ioe.getMessage());
			return false;
		}
		// Closing finishes and writes the file. Only the success path reaches this line.
		document.close();
		return true;
	}

	public void setPdfPath(String path){
		this.mPdfPath=path;
	}
}
