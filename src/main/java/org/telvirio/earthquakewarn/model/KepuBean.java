/*
 * Turns a JSON result into a display list of content items. Entries under "comps" are parsed with
 * Gson and those whose url_type is "web" are dropped. Each remaining entry gets a thumbnail found
 * through its first piece id in "pieces". Up to three entries read from fixed keys of "pieces" are
 * then put at the front.
 */
package org.telvirio.earthquakewarn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KepuBean implements Serializable {

	@Expose
	public String url;
	@Expose
	public String url_type;
	@Expose
	public String description;
	@Expose
	public String comp_type;
	@Expose
	public List<String> pieces;
	@Expose
	public Image image;
	@Expose
	public int imgeId;
	@Expose
	public String piece_id;

	public Image thumb;// 文章的缩略图

	private static final String TAG = KepuBean.class.getSimpleName();

	public static final String URL_TYPE_WEB = "web";
	public static final String URL_TYPE_VIDEO = "video";
	public static final String URL_TYPE_TOP = "first";



	/**
	 * 生成科普内容列表
	 */
	public static List<KepuBean> resolve(JSONObject result) {
		// A null input gives null, while any later failure still returns a list, possibly empty.
		if (result == null)
			return null;
		List<KepuBean> kepuList = new ArrayList<KepuBean>();
		List<KepuBean> topList = new ArrayList<>();
		try {
			 
			// 科普列表
			String comps = result.getString("comps");
			// A plain new Gson() is used, so the @Expose marks do not limit which fields get
			// filled.
			kepuList = new Gson().fromJson(comps,
					new TypeToken<ArrayList<KepuBean>>() {
					}.getType());

			if (kepuList == null || kepuList.isEmpty()) {
			} else {
				List<KepuBean> myList = new ArrayList<KepuBean>();
				for (KepuBean kb : kepuList) {
					// Only the exact text "web" is filtered out, so entries with a null url_type
					// are kept.
					if (!URL_TYPE_WEB.equals(kb.url_type))
						myList.add(kb);
				}
				kepuList.clear();
				kepuList.addAll(myList);
				// 科普图片列表
				JSONObject piecesJson = result.getJSONObject("pieces");

				for (KepuBean bean : kepuList) {
					if (bean.pieces == null || bean.pieces.isEmpty()) {
						continue;
					}
					// Only the first piece id is used, and an id not present in pieces leaves
					// thumb null.
					String piece = bean.pieces.get(0);
					if (!piecesJson.has(piece))
						continue;
					JSONObject curPiece = piecesJson.getJSONObject(piece);

					String thumb = curPiece.getString("thumb");
					bean.thumb = new Gson().fromJson(thumb, Image.class);
				}
			}
			// 置顶文章，放在列表最前
			JSONObject pObject = result.optJSONObject("pieces");
			if(pObject!=null) {
				JSONObject jone = pObject.optJSONObject("2017001");
				if(jone!=null) {
					KepuBean kOne =  new Gson().fromJson(jone.toString(), KepuBean.class);
					if(kOne!=null)
						topList.add(kOne);
				}
				JSONObject jTwo = pObject.optJSONObject("2017002");
				if(jTwo!=null) {
					KepuBean kTwo =  new Gson().fromJson(jTwo.toString(), KepuBean.class);
					if(kTwo!=null)
						topList.add(kTwo);
				}
				JSONObject jthree = pObject.optJSONObject("2018002");
				if(jthree!=null) {
					KepuBean kThree =  new Gson().fromJson(jthree.toString(), KepuBean.class);
					if(kThree!=null)
						topList.add(kThree);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		topList.addAll(kepuList);
		return topList;
	}

	public static class Image implements Serializable {
		@Expose
		public String url;
		@Expose
		public String type;
		@Expose
		public int height;
		@Expose
		public int width;
	}
}
