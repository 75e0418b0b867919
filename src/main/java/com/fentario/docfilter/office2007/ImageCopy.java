/*
 * Turns one image file into a JPEG thumbnail whose longer side is at most MAX_SIZE pixels,
 * printing failures instead of throwing them.
 */
package com.fentario.docfilter.office2007;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageCopy {

	private static final int MAX_SIZE = 120;

	/**
	 * 이미지를 읽어 긴 변이 MAX_SIZE 이하인 JPEG 썸네일로 저장한다. 읽을 수 없는 형식(emf, wmf 등)은 건너뛴다.
	 */
	public static void copyImage(Thumbnail t) {
		try {
			BufferedImage src = ImageIO.read(new File(t.m_source));
			if (src == null) return;
			// A 600x300 image gives a scale of 0.2 and becomes 120x60; images already smaller keep
			// a scale of 1.0, so they are never enlarged.
			double scale = Math.min(1.0, (double) MAX_SIZE / Math.max(src.getWidth(), src.getHeight()));
			// The floor of 1 keeps very thin images drawable; 1000x3 scales to 120x0.36, which
			// becomes 120x1.
			int w = Math.max(1, (int) (src.getWidth() * scale));
			int h = Math.max(1, (int) (src.getHeight() * scale));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// The RGB target has no alpha, so transparent pixels are filled with white.
			g.drawImage(src, 0, 0, w, h, java.awt.Color.WHITE, null);
			g.dispose();
			ImageIO.write(img, "jpg", new File(t.m_target));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
