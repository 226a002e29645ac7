package jp.quadevex.htmlconv;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;

/**
 *  画像サイズを得るためのクラスです
 */
class ImageSizeChecker implements ImageObserver
{
	
	/**
	 *	指定されたファイル名のイメージをロードします
	 */
	public void loadFile(String fname) {
		try {
	        File f = new File(fname);
			if (f.exists()) {
	        	Image image = Toolkit.getDefaultToolkit().getImage(fname);
		        // The lock is taken before asking for the width, so a notify from imageUpdate
		        // cannot slip in before wait starts.
		        synchronized (this) {
		        	width = image.getWidth(this);
					// A width of -1 means the size is not known yet; the thread waits until
					// imageUpdate has stored both width and height, or has found that the file
					// cannot be read.
					if (width == -1) {
						wait();
					}
					else {
						height = image.getHeight(this);
					}
				}
				image.flush();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 *	java.awt.image.ImageObserverのメソッド
	 */
	public boolean imageUpdate(Image image, int infoflags, int x, int y, int w, int h)
	{
		// The callback acts only once both width and height are known; returning false then stops
		// further updates. The size is stored under the lock, so loadFile, which holds it until it
		// waits, cannot overwrite it with the -1 that getWidth returned.
		if ((infoflags & (WIDTH | HEIGHT)) == (WIDTH | HEIGHT)) {
			synchronized (this) {
				width = w;
				height = h;
				notify ();
			}
			return false;
		}
		// A file that cannot be decoded never gets its size, so the waiting thread is woken with
		// the width still -1.
		if ((infoflags & (ERROR | ABORT)) != 0) {
			synchronized (this) {
				notify ();
			}
			return false;
		}
		return true;
	}
	
	/**
	 *  得られた画像の幅を返します
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 *  得られた画像の高さを返します
	 */
	public int getHeight() {
		return height;
	}

	private int width, height;
}
