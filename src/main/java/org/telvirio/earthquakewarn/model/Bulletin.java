/*
 * Builds a serializable earthquake record from a JSON message whose keys are numeric strings. The
 * string constructor is the only constructor, so every instance starts from a parse. The setters
 * can later fill id, createTime, intensityInt and infoTypeName, which the parse never sets.
 */
package org.telvirio.earthquakewarn.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bulletin implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String eventId;
	private String autoFlag;
	private String shockTime;
	private Double longitude;
	private Double latitude;
	private String placeName;
	private Double magnitude;
	private String createTime;
	private Double depth;
	private Integer earthtype;
	private Integer intensityInt;
	private String infoTypeName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getAutoFlag() {
		return autoFlag;
	}

	public void setAutoFlag(String autoFlag) {
		this.autoFlag = autoFlag;
	}

	public String getShockTime() {
		return shockTime;
	}

	public void setShockTime(String shockTime) {
		this.shockTime = shockTime;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public Double getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(Double magnitude) {
		this.magnitude = magnitude;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Double getDepth() {
		return depth;
	}

	public void setDepth(Double depth) {
		this.depth = depth;
	}

	public Integer getEarthtype() {
		return earthtype;
	}

	public void setEarthtype(Integer earthtype) {
		this.earthtype = earthtype;
	}

	public Integer getIntensityInt() {
		return intensityInt;
	}

	public void setIntensityInt(Integer intensityInt) {
		this.intensityInt = intensityInt;
	}

	public String getInfoTypeName() {
		return infoTypeName;
	}

	public void setInfoTypeName(String infoTypeName) {
		this.infoTypeName = infoTypeName;
	}

	/**
	 * Maps keys 1, 2 and 3 to eventId, autoFlag and placeName, and keys 4 to 7 to latitude,
	 * longitude, depth and magnitude in that order. Key 8 goes to earthtype and key 10 to
	 * shockTime.
	 */
	public Bulletin(String mqttMsg){
		try {
			JSONObject jsonObj = new JSONObject(mqttMsg);
			this.setEventId(jsonObj.getString("1"));
			this.setAutoFlag(jsonObj.getString("2"));
			this.setPlaceName(jsonObj.getString("3"));
			this.setLatitude(jsonObj.getDouble("4"));
			this.setLongitude(jsonObj.getDouble("5"));
			this.setDepth(jsonObj.getDouble("6"));
			this.setMagnitude(jsonObj.getDouble("7"));
			this.setEarthtype(jsonObj.getInt("8"));
			this.setShockTime(jsonObj.getString("10"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
