/*
 * Holds an image record whose version accessors read and write the cartoon fields. getVersion_jpg
 * falls back to a path built from the id.
 */
package com.talnotra.sais.bean;

public class Welcome extends Bean{
	int cartoon_id;
	String cartoon_createtime;
	String cartoon_name;
	String version_jpg;
	public int getVersion_id() {
		return cartoon_id;
	}
	public void setVersion_id(int version_id) {
		this.cartoon_id = version_id;
	}
	public String getVersion_createtime() {
		return cartoon_createtime;
	}
	public void setVersion_createtime(String version_createtime) {
		this.cartoon_createtime = version_createtime;
	}
	public String getVersion_jpg() {
		// The fallback is stored in the field. For example, cartoon_id 20001 gives folder
		// 20001/10000 = 2, so the path is upload/kjdh/2/20001.jpg under BASE_USRL.
		if(version_jpg==null||version_jpg.equals(""))
			version_jpg= Urls.BASE_USRL+"upload/kjdh/"+cartoon_id/10000+"/"+cartoon_id+".jpg";
		return version_jpg;
	}
	public void setVersion_jpg(String version_jpg) {
		this.version_jpg = version_jpg;
	}
}
