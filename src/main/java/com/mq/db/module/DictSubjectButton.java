/*
 * Serializable data holder for one button, with six fields behind getter and setter pairs that
 * pass values through unchanged.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 首页主题按钮中间的三个按钮
 *
 */
public class DictSubjectButton implements Serializable{

    /**
     * Keeps serialized instances compatible across recompiles; a different value makes older
     * serialized data unreadable.
     */
    private static final long serialVersionUID = 4662321546969788606L;
    /**
     * 按钮ID
     */
    private Integer buttonId;
    
    /**
     * 图片
     */
    private String buttonImage;
    

    /**
     * 主题
     */
    private Integer subjectId;
    
    /**
     * 调用的方法
     */
    private String method;
    
    /**
     * 编号
     */
    private String code;
    
    /**
     * 属于第几列
     */
    private Integer col;

	/**
	 * Integer fields are boxed and start null, so unboxing an unset id or column into an int
	 * throws NullPointerException.
	 */
	public Integer getButtonId() {
		return buttonId;
	}

	public void setButtonId(Integer buttonId) {
		this.buttonId = buttonId;
	}

	public String getButtonImage() {
		return buttonImage;
	}

	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getCol() {
		return col;
	}

	/**
	 * No range check is made on the column number.
	 */
	public void setCol(Integer col) {
		this.col = col;
	}
	
}
