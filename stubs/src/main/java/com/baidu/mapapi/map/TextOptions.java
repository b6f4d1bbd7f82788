package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's TextOptions (the SDK is not served). */
public class TextOptions extends OverlayOptions {
	private String text;
	private LatLng position;

	/**
	 * These four setters drop their argument in this stub, so the label keeps only its text and
	 * position; in the SDK they set its colours, size and rotation.
	 */
	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontSize(int size) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions rotate(float rotate) {
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay create() {
		Text t = new Text();
		t.text = text;
		t.position = position;
		return t;
	}
}
