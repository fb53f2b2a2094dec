/*
 * Plain data holder for one ranking entry, with seven fields behind getter and setter pairs that
 * pass values through unchanged.
 */
package com.mq.db.module;

/**
 * 款式排行实体
 */
public class TabPatternRank {
	/**
	 * It does not implement Serializable, so writing it with ObjectOutputStream throws
	 * NotSerializableException, unlike the serializable classes beside it.
	 */
	private Integer rankId;
	private String patternId;
	private String patternImg;
	private String labelImg;
	private String rankType;//类型
	private String patternName;//款式名称
	/**
	 * The rank position is a boxed Integer and may be null; nothing checks its range or that
	 * entries have distinct positions.
	 */
	private Integer rankIndex;
	
	public Integer getRankId() {
		return rankId;
	}
	public void setRankId(Integer rankId) {
		this.rankId = rankId;
	}
	public String getPatternId() {
		return patternId;
	}
	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}
	public String getPatternImg() {
		return patternImg;
	}
	public void setPatternImg(String patternImg) {
		this.patternImg = patternImg;
	}
	public String getLabelImg() {
		return labelImg;
	}
	public void setLabelImg(String labelImg) {
		this.labelImg = labelImg;
	}
	public String getRankType() {
		return rankType;
	}
	public void setRankType(String rankType) {
		this.rankType = rankType;
	}
	public String getPatternName() {
		return patternName;
	}
	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}
	public Integer getRankIndex() {
		return rankIndex;
	}
	public void setRankIndex(Integer rankIndex) {
		this.rankIndex = rankIndex;
	}
	
}
