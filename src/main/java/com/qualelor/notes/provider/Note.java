/*
 * Plain mutable holder for one note's id, text, times, color, folder and widget values.
 */
package com.qualelor.notes.provider;

/**
 * 笔记内容
 * 
 */
public class Note {

	public long _id;

	public String content;

	public long createTime;

	public long modifyTime;

	public long alertTime;

	public int bgColor;

	public int folderId;

	public int widgetId;

}
