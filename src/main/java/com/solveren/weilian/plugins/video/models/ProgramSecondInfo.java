/*
 * Data holder for one program entry, made of thirteen string fields. They cover category, id,
 * name, title, picture path, status, recommendation, two creation date forms, anthology and
 * program types, product path and remarks. Every field is public and also has a getter and setter,
 * and toString prints all of them. It implements Serializable, so instances can be written and
 * read through Java serialization.
 */
package com.solveren.weilian.plugins.video.models;

import java.io.Serializable;

public class ProgramSecondInfo implements Serializable {
	/**
	 * The fixed UID keeps streams written by earlier builds readable while field changes stay
	 * compatible; changing it makes those streams fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3786352565948184622L;
	public String paramCategoryId;
	public String programId;
	public String programName;
	public String programTitle;
	public String programPicturePath;
	public String programStatus;
	public String recommend;
	/**
	 * creationDate and creationDateStr are separate strings; nothing here derives one from the
	 * other, so setting one leaves the other unchanged.
	 */
	public String creationDate;
	public String creationDateStr;
	public String anthologyType;
	public String programType;
	public String productPath;
	public String remaks;

	public String getRemaks() {
		return remaks;
	}

	public void setRemaks(String remaks) {
		this.remaks = remaks;
	}

	public String getParamCategoryId() {
		return paramCategoryId;
	}

	public void setParamCategoryId(String paramCategoryId) {
		this.paramCategoryId = paramCategoryId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramTitle() {
		return programTitle;
	}

	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}

	public String getProgramPicturePath() {
		return programPicturePath;
	}

	public void setProgramPicturePath(String programPicturePath) {
		this.programPicturePath = programPicturePath;
	}

	public String getProgramStatus() {
		return programStatus;
	}

	public void setProgramStatus(String programStatus) {
		this.programStatus = programStatus;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreationDateStr() {
		return creationDateStr;
	}

	public void setCreationDateStr(String creationDateStr) {
		this.creationDateStr = creationDateStr;
	}

	public String getAnthologyType() {
		return anthologyType;
	}

	public void setAnthologyType(String anthologyType) {
		this.anthologyType = anthologyType;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getProductPath() {
		return productPath;
	}

	public void setProductPath(String productPath) {
		this.productPath = productPath;
	}

	@Override
	public String toString() {
		// Prints all thirteen fields in declaration order, ending with remaks; null fields appear
		// as "null".
		return "ProgramSecondInfo [paramCategoryId=" + paramCategoryId
				+ ", programId=" + programId + ", programName=" + programName
				+ ", programTitle=" + programTitle + ", programPicturePath="
				+ programPicturePath + ", programStatus=" + programStatus
				+ ", recommend=" + recommend + ", creationDate=" + creationDate
				+ ", creationDateStr=" + creationDateStr + ", anthologyType="
				+ anthologyType + ", programType=" + programType
				+ ", productPath=" + productPath + ", remaks=" + remaks + "]";
	}

}
