/*
 * Turns an early-warning message into a shaking intensity at the user's saved position, and uses
 * it to decide whether to open the warning screen. The position comes as text from the user_lat
 * and user_lon app properties. A DataProcessor is built from the message and its calc is run.
 * earlyWarning then compares the result with min.intensity before starting
 * EarthquakeSourceActivity and recording the event in PushService.warnCaseMap. The other helpers
 * map an intensity to display resources or text, format a number to fixed decimals, and set
 * sys.notice.
 */
package org.telvirio.earthquakewarn.util;

import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.model.Earlywarning;
import org.telvirio.earthquakewarn.service.PushService;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeSourceActivity;
import org.telvirio.earthquakewarn.util.intensity_cal.DataProcessor;

public class Utils {
	/**
	 * Any exception while parsing the saved coordinates, a missing property included, is printed
	 * and gives null, since eeinf is only assigned once both parses succeed. This form always
	 * passes false as the clock flag.
	 */
	public static DataProcessor calcEqData(Earlywarning emd) {
		double user_lat;
		double user_lon;
		DataProcessor eeinf=null;
		try {
			user_lat = Double.parseDouble(AppContext
					.getInstance().getProperty("user_lat"));
			user_lon = Double.parseDouble(AppContext
					.getInstance().getProperty("user_lon"));
			eeinf=new DataProcessor(emd);
			eeinf.calc(user_lat, user_lon,false);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eeinf;

	}

	/**
	 * Same as calcEqData(emd), but passes useDeviceClock through to calc.
	 */
	public static DataProcessor calcEqData(Earlywarning emd,Boolean useDeviceClock) {
		double user_lat;
		double user_lon;
		DataProcessor eeinf=null;
		try {
			user_lat = Double.parseDouble(AppContext
					.getInstance().getProperty("user_lat"));
			user_lon = Double.parseDouble(AppContext
					.getInstance().getProperty("user_lon"));
			eeinf=new DataProcessor(emd);
			eeinf.calc(user_lat, user_lon,useDeviceClock);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eeinf;

	}

	/**
	 * Uses the one-argument calcEqData, so the device clock flag is false here; perfix is
	 * forwarded unchanged as the activity's source extra.
	 */
	public static void earlyWarning(final Context context,Earlywarning emd,String perfix,Boolean isCountDown){
		DataProcessor eeinf=calcEqData(emd);
		String level_s= AppContext.getInstance().getProperty("min.intensity");
		// With min.intensity unset or empty the threshold stays 0, so any processor with a
		// non-negative intensity passes the check below.
		int level=0;
		if(!StringUtil.isEmpty(level_s))
		    level=Integer.parseInt(level_s);
		// Only the text before the first underscore is used as the map key, so for an id like A_3
		// every message sharing the prefix A updates the same entry.
		String[] id=emd.getEventId().split("_");
		// Marks the case as 1 before anything else. It becomes 2 only after the activity is
		// started, so it stays 1 when no processor could be built or the intensity is below the minimum.
		PushService.warnCaseMap.put(id[0], 1);
		if(eeinf!=null && eeinf.getIntensity()>=level){
			  Intent intent=new Intent(context, EarthquakeSourceActivity.class);
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_WARN_DATA", emd);
			  intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_IS_COUNTDOWN", isCountDown);
			  intent.putExtra("org.telvirio.earthquakewarn.EarthquakeSourceActivity.INTENT_EXTRA_SOURCE", perfix);
			  context.startActivity(intent);
			  PushService.warnCaseMap.put(id[0], 2);
		}
	}

	public static void bulletinOn(Context context){
		// The switch is kept as the text on or off under sys.notice; the two methods differ only
		// in that value.
		AppContext.getInstance().setProperty("sys.notice", "on");
	}
	public static void bulletinOff(Context context){
		AppContext.getInstance().setProperty("sys.notice", "off");
	}

	/**
	 * 烈度等级定义
	 * @param intensity
	 * @return 背景、警示文字与感受文字的资源
	 */
	public static EarthquakeLevel earthquakeLevel(int intensity){
		// Bands are half-open: anything below 1, including negative values, keeps the blue no-feel
		// defaults; 1 to 2 is blue, 3 to 4 yellow, 5 to 6 orange, and 7 or more red. For example,
		// 4 lands in the second band and gets bg_yellow with the strong texts.
		int bgDrawableId = R.drawable.bg_blue;
		int warnStringId = R.string.level_none;
		int feelStringId = R.string.feel_none;
		if(intensity>=1 && intensity<3){
			bgDrawableId = R.drawable.bg_blue;
			warnStringId = R.string.level_little;
			feelStringId = R.string.feel_little;
		}
		else if(intensity>=3 && intensity<5){
			bgDrawableId = R.drawable.bg_yellow;
			warnStringId = R.string.level_strong;
			feelStringId = R.string.feel_strong;
		}
		else if(intensity>=5 && intensity<7){
			bgDrawableId = R.drawable.bg_orange;
			warnStringId = R.string.level_damage;
			feelStringId = R.string.feel_damage;
		}
		else if(intensity >= 7){
			bgDrawableId = R.drawable.bg_red;
			warnStringId = R.string.level_strong_damage;
			feelStringId = R.string.feel_strong_damage;
		}
		return new EarthquakeLevel(bgDrawableId,warnStringId,feelStringId);

	}


	/**
	 * Uses the same bands as earthquakeLevel. The map holds a resolved color value under color,
	 * resource ids under magnitudeBg and alarmImage, and strings under feel and warn; below 1,
	 * alarmImage is 0 and warn is empty.
	 */
	public static Map<String, Object> getEqFeel(Context mContext, int intensity) {
		int color = mContext.getResources().getColor(R.color.eq_list_blue);
		int magnitudeBg = R.drawable.bg_round_blue;
		int alarmImage = 0;
		String feel = mContext.getResources().getString(R.string.feel_none);
		String warn = "";
		if(intensity >= 1 && intensity < 3){
			color = mContext.getResources().getColor(R.color.eq_list_blue);
			feel = mContext.getResources().getString(R.string.feel_little);
			magnitudeBg = R.drawable.bg_round_blue;
			alarmImage = R.drawable.iv_eq_alarm_blue;
			warn = "有感地震动，请勿惊慌";
		}
		else if(intensity >= 3 && intensity < 5){
			color = mContext.getResources().getColor(R.color.eq_list_yellow);
			feel = mContext.getResources().getString(R.string.feel_strong);
			magnitudeBg = R.drawable.bg_round_yellow;
			alarmImage = R.drawable.iv_eq_alarm_yellow;
			warn = "强有感地震动，请注意";
		}
		else if(intensity >= 5 && intensity < 7){
			color = mContext.getResources().getColor(R.color.eq_list_orange);
			feel = mContext.getResources().getString(R.string.feel_damage);
			magnitudeBg = R.drawable.bg_round_orange;
			alarmImage = R.drawable.iv_eq_alarm_orange;
			warn = "破坏性地震动，请有效防范";
		}
		else if(intensity >= 7){
			color = mContext.getResources().getColor(R.color.eq_list_red);
			feel = mContext.getResources().getString(R.string.feel_strong_damage);
			magnitudeBg = R.drawable.bg_round_red;
			alarmImage = R.drawable.iv_eq_alarm_red;
			warn = "严重破坏性地震动，请紧急避险";
		}

		Map<String, Object> map = new HashMap<>();
		map.put("color",color);
		map.put("feel",feel);
		map.put("magnitudeBg",magnitudeBg);
		map.put("alarmImage",alarmImage);
		map.put("warn",warn);
		return map;
	}

	/**
	 * 地震影响程度
	 * @param intensity
	 * @return
	 */
	public static String getEqFeel(int intensity) {
		// Matches only the whole values 0 to 12; anything else, such as 13 or -1, returns the
		// empty string.
		String feel="";
		switch (intensity) {
		case 0:
			feel = "无感";
			break;

		case 1:
			feel = "无感－仅仪器能记录到";
			break;

		case 2:
			feel = "微有感－个特别敏感的人在完全静止中有感";
			break;

		case 3:
			feel = "少有感－室内少数人在静止中有感";
			break;

		case 4:
			feel = "多有感－室内大多数人，室外少数人有感";
			break;

		case 5:
			feel = "惊醒－室外大多数人有感";
			break;

		case 6:
			feel = "惊慌－人站立不稳";
			break;

		case 7:
			feel = "房屋损坏－房屋轻微损坏";
			break;

		case 8:
			feel = "建筑物破坏－房屋多有损坏";
			break;

		case 9:
			feel = "建筑物普遍破坏－房屋大多数破坏";
			break;

		case 10:
			feel = "建筑物普遍摧毁－房屋倾倒";
			break;

		case 11:
			feel = "毁灭－房屋大量倒塌";
			break;

		case 12:
			feel = "山川易景－一切建筑物普遍毁坏";
			break;

		default:
			break;
		}
		return feel;
	}

	public static String roundByScale(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The   scale   must   be   a   positive   integer   or   zero");
		}

		// The pattern gets one 0 after the point per decimal place, so scale 2 gives 0.00 and
		// 3.14159 formats as 3.14. DecimalFormat rounds half-even with the default locale's
		// symbols, so 2.5 at scale 0 gives 2.
		String s = "0.";
		if (scale == 0) {
			DecimalFormat df = new DecimalFormat("0");
			return df.format(v);
		} else {
			for (int i = 0; i < scale; i++) {
				s = s + "0";
			}
			DecimalFormat df = new DecimalFormat(s);

			return df.format(v);

		}

	}
}
