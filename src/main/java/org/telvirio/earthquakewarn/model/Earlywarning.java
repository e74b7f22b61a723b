/*
 * Holds an early-warning record, built either through the no-argument constructor and setters or
 * by parsing a JSON message with numeric string keys. The parse fills only eventId, shockTime,
 * longitude, latitude, placeName, magnitude, source and sendtime. The other fields stay null until
 * they are set.
 */
package org.telvirio.earthquakewarn.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Earlywarning implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private Long id;
	private String serverid;
	private String eventId;
	private String shockTime;
	private Double longitude;
	private Double latitude;
	private String placeName;
	private Double magnitude;
	private String sendtime;
	private String receiveTime;
	private Integer isSpecial;
	private Long specialId;
	private Integer intensityInt;
	private String infoTypeName;
	private String source;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Earlywarning() {
		super();
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getServerid() {
		return serverid;
	}
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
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
	public String getSendTime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public Integer getIsSpecial() {
		return isSpecial;
	}
	public void setIsSpecial(Integer isSpecial) {
		this.isSpecial = isSpecial;
	}
	public Long getSpecialId() {
		return specialId;
	}
	public void setSpecialId(Long specialId) {
		this.specialId = specialId;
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
	 * Key order differs from the bulletin message: here key 2 is the shock time, key 3 is
	 * longitude and key 4 is latitude.
	 */
	public Earlywarning(String mqttMsg){
		try {
			JSONObject jsonObj = new JSONObject(mqttMsg);
			this.setEventId(jsonObj.getString("1"));
			this.setShockTime(jsonObj.getString("2"));
			this.setLongitude(jsonObj.getDouble("3"));
			this.setLatitude(jsonObj.getDouble("4"));
			this.setPlaceName(jsonObj.getString("5"));
			this.setMagnitude(jsonObj.getDouble("6"));
			// Key 8 is optional; when it is absent, source takes the fixed default text.
			this.setSource(jsonObj.optString("8", "中国地震预警网[试运行]"));
			// sendtime keeps the date part of shockTime and puts the time from key 7 after it. For
			// shockTime "D T1" and key 7 "T2", splitting on spaces gives ["D","T1"], so sendtime
			// becomes "D T2". A shockTime with no space yields the whole string as time[0].
			String[] time = this.getShockTime().split(" ");
			String sendtime = time[0] + " " + jsonObj.getString("7");
			this.setSendtime(sendtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
