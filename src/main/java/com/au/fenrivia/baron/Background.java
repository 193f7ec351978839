/*
 * The scrolling backdrop behind the game and the menu. Each style has one backdrop image,
 * background<style>.png, tiled over the playfield: 1 is land, 3 is river land and 2 is space.
 * update() scrolls it down one pixel per frame. loadFrames() loads the numbered animation frames
 * that Sprite draws.
 */
package com.au.fenrivia.baron;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background {

	private int width;
	private int height;
	private Image tile = null;
	private int scrollY = 0;

	public Background(int width, int height) {
		resize(width, height);
		setStyle(1);
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Entries 1 to count hold "/" + name + i + ".png"; entry 0 stays empty, since frames count
	 * from 1.
	 */
	public static Image[] loadFrames(String name, int count) throws IOException {
		Image[] frames = new Image[count + 1];
		for (int i = 1; i <= count; i++) {
			frames[i] = Image.createImage("/" + name + i + ".png");
		}
		return frames;
	}

	public void setStyle(int style) {
		try {
			tile = Image.createImage("/background" + style + ".png");
			scrollY = 0;
		} catch (IOException e) {
			System.out.println("Background/setStyle - Error loading image: " + e.getMessage());
		}
	}

	public void update() {
		scrollY = (scrollY + 1) % tile.getHeight();
	}

	public void draw(Graphics g) {
		g.setClip(0, 0, width, height);
		for (int y = scrollY - tile.getHeight(); y < height; y += tile.getHeight()) {
			for (int x = 0; x < width; x += tile.getWidth()) {
				g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
