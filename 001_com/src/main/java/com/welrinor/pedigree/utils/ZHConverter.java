package com.welrinor.pedigree.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/** Converts Chinese text between traditional and simplified characters (by opencc4j). */
public class ZHConverter {
	public static final int TRADITIONAL = 0;
	public static final int SIMPLIFIED = 1;

	private static final ZHConverter[] converters = { new ZHConverter(TRADITIONAL), new ZHConverter(SIMPLIFIED) };

	private final int target;

	private ZHConverter(int target) {
		this.target = target;
	}

	/** TRADITIONAL (0) converts to traditional characters, SIMPLIFIED (1) to simplified ones. */
	public static ZHConverter getInstance(int converterType) {
		return converters[converterType];
	}

	public String convert(String in) {
		if (in == null || in.length() == 0) {
			return in;
		}
		return target == TRADITIONAL ? ZhConverterUtil.toTraditional(in) : ZhConverterUtil.toSimple(in);
	}
}
