package org.telvirio.earthquakewarn.model;

import java.io.Serializable;

public class ShelterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	public long orgId;// 所属区域

	public String createTime;// 创建时间

	public byte isValid;// 是否有效

	public String name;// 避难所名称

	public String useTime;// 响应时间

	public String address;// 地址

	public String latitudeBak;// 纬度备注

	public String longitudeBak;// 经度备注

	public int type;// 避难所类型

	public int status;// 避难所状态

	public int canNum;// 避难可容纳人数

	public int canDay;// 避难可容纳天数

	public String manageDept;// 管理部门、单位名称联系人

	public String level;// 重点防震避险安置区

	public String province;// 省、自治区、直辖市

	public String city;// 地级行政区名称

	public String county;// 区/县名字

	public String adCode;// 高德地图code

	public String cityCode;// 行政编码

	public double longitude;// 经度

	public double latitude;// 纬度

	public double area;// 面积
}
