/*
 * Collects a user's earthquake report: four radio groups record felt, damage, casualties and
 * weather as 1 or 2, and a picker adds images shown as removable thumbnails. The picker will not
 * open once three images are held. Radio choices flow into a StateHolder, and picked files flow
 * through onActivityResult into imagePathList and the llImages row. On report, the paths are
 * Base64-encoded into comma-joined strings and a location fix is requested. The upload runs only
 * inside the location callback, and its response handler dismisses the waiting dialog that the
 * report button showed.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.controller.CollectEqController;
import org.telvirio.earthquakewarn.controller.MapController;
import org.telvirio.earthquakewarn.util.FileUtil;
import org.telvirio.earthquakewarn.util.MediaUtil;
import org.telvirio.earthquakewarn.util.ToastUtil;
import org.telvirio.earthquakewarn.util.WaitingUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 震情采集页
 *
 */
public class EarthquakeCollectActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Holds the report's current answers. Each choice starts at 1, so a report sent without
     * touching a radio group still carries the first option. The picture fields stay null until
     * the report button fills them.
     */
    private static final class StateHolder {
        // 震感
        private Integer felt = 1;
        // 破坏
        private Integer damage = 1;
        // 伤亡
        private Integer casualties = 1;
        // 天气
        private Integer weather = 1;

        /**
         * Base64 text of each selected image, each followed by a comma, so two images give "A,B,"
         * and no images give an empty string.
         */
        private String picEncode;

        /**
         * File extensions in the same order as picEncode, each followed by a comma, for example
         * "jpg,png,".
         */
        private String picTypes;

        public Integer getFelt() {
            return felt;
        }

        public void setFelt(Integer felt) {
            this.felt = felt;
        }

        public Integer getDamage() {
            return damage;
        }

        public void setDamage(Integer damage) {
            this.damage = damage;
        }

        public Integer getCasualties() {
            return casualties;
        }

        public void setCasualties(Integer casualties) {
            this.casualties = casualties;
        }

        public Integer getWeather() {
            return weather;
        }

        public void setWeather(Integer weather) {
            this.weather = weather;
        }

        public String getPicEncode() {
            return picEncode;
        }

        public void setPicEncode(String picEncode) {
            this.picEncode = picEncode;
        }

        public String getPicTypes() {
            return picTypes;
        }

        public void setPicTypes(String picTypes) {
            this.picTypes = picTypes;
        }
    }

    /**
     * 数据保持
     */
    private StateHolder mStateHolder;

    private RadioGroup rg_quake;

    private RadioGroup rg_damage;

    private RadioGroup rg_casualties;

    private RadioGroup rg_weather;

    private Button btn_upload;

    private LinearLayout llContent;

    private LinearLayout llImages;

    private Button btn_report;
    /**
     * Paths of the images currently shown. Entries are added in addImageOrVideoResource and
     * removed by each thumbnail's delete button, and the list's size is what caps picking at
     * three.
     */
    private ArrayList<String> imagePathList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_earthquake_collect);

        initNavBar(R.string.earthquake_collect);

        // Created before the listeners are attached, because onCheckedChanged writes into it.
        mStateHolder = new StateHolder();

        rg_quake = (RadioGroup) findViewById(R.id.rg_quake);
        rg_damage = (RadioGroup) findViewById(R.id.rg_damage);
        rg_casualties = (RadioGroup) findViewById(R.id.rg_casualties);
        rg_weather = (RadioGroup) findViewById(R.id.rg_weather);
        rg_quake.setOnCheckedChangeListener(this);
        rg_damage.setOnCheckedChangeListener(this);
        rg_casualties.setOnCheckedChangeListener(this);
        rg_weather.setOnCheckedChangeListener(this);

        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        btn_report = (Button) findViewById(R.id.btn_report);
        btn_report.setOnClickListener(this);

        llContent = (LinearLayout) findViewById(R.id.llContent);
        llImages = (LinearLayout) findViewById(R.id.llImages);
        imagePathList = new ArrayList<String>();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id instead of checkedId. Button ids differ across all four
        // groups, so one switch serves them all, storing 1 for the first button and 2 for the
        // second. An unmatched id, such as -1 when a group has nothing checked, falls to default
        // and keeps the previous value.
        int radioButtonId = group.getCheckedRadioButtonId();
        switch (radioButtonId) {
        case R.id.rb_casualties_1:
            mStateHolder.setCasualties(1);
            break;
        case R.id.rb_casualties_2:
            mStateHolder.setCasualties(2);
            break;
        case R.id.rb_weather_1:
            mStateHolder.setWeather(1);
            break;
        case R.id.rb_weather_2:
            mStateHolder.setWeather(2);
            break;
        case R.id.rb_damage_1:
            mStateHolder.setDamage(1);
            break;
        case R.id.rb_damage_2:
            mStateHolder.setDamage(2);
            break;
        case R.id.rb_quake_1:
            mStateHolder.setFelt(1);
            break;
        case R.id.rb_quake_2:
            mStateHolder.setFelt(2);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btn_upload: {
            // With three images already held, only a toast is shown. Otherwise the chosen image
            // comes back in onActivityResult under REQUEST_SELECT_IMAGE_IN_TOOL.
            if (imagePathList.size() >= 3) {
                Toast.makeText(this, "图片最多选择三张！", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = MediaUtil.getSelectImageIntent(this);
                startActivityForResult(intent, GlobalConstant.REQUEST_SELECT_IMAGE_IN_TOOL);
            }
        }
            break;
        case R.id.btn_report: {
            /**
             * 处理图片转码
             */
            WaitingUtil.show(this);
            // The waiting dialog shown just above is dismissed only in the finally block of the
            // response handler below.
            String picEncode = "";
            String picTypes = "";
            // Builds comma-terminated lists over every held path, in list order, so the encoded
            // data and the extensions line up by position.
            for (int i = 0; i < imagePathList.size(); i++) {
                picEncode += FileUtil.encodeBase64File(imagePathList.get(i)) + ",";
                // Keeps the text after the last dot, so "/sdcard/dir.x/photo.jpg" gives "jpg". A
                // path with no dot gives -1 + 1 = 0 and keeps the whole path.
                picTypes += imagePathList.get(i).substring(imagePathList.get(i).lastIndexOf(".") + 1) + ",";
            }
            mStateHolder.setPicEncode(picEncode);
            mStateHolder.setPicTypes(picTypes);

            // The report needs coordinates, so the upload is issued from inside the location
            // callback, and the StateHolder values are read at that moment rather than when the
            // button was pressed.
            MapController.getInstance().start(new MapController.OnReceiveLocationInfoListener() {

                @Override
                public void onReceiveLocationInfo(AMapLocation location, double lon, double lat) {
                    // Province, city and district come from the location object, while longitude
                    // and latitude are the values the callback passes separately.
                    CollectEqController.report(location.getProvince(), location.getCity(), location.getDistrict(), lon,
                            lat, mStateHolder.getFelt(), mStateHolder.getDamage(), mStateHolder.getCasualties(),
                            mStateHolder.getWeather(), mStateHolder.getPicEncode(), mStateHolder.getPicTypes(),
                            new BaseResponseHandler() {

                                @Override
                                protected void onRealSuccess(JSONObject businessJsonString) {
                                    try {
                                        // A "success" of 1 shows the success toast and any other
                                        // number shows the failure toast. A missing field throws
                                        // JSONException, which is only logged, so no toast
                                        // appears, but the finally still dismisses the dialog.
                                        int success = businessJsonString.getInt("success");
                                        if (success == 1) {
                                            ToastUtil.showToastShort(EarthquakeCollectActivity.this,
                                                    R.string.opreation_success);
                                        } else {
                                            ToastUtil.showToastShort(EarthquakeCollectActivity.this,
                                                    R.string.opreation_fail);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        WaitingUtil.dismiss();
                                    }
                                }
                            });
                }
            });

        }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回成功
        if (resultCode == RESULT_OK) {

            // Only RESULT_OK results reach this switch, so a cancelled pick adds nothing.
            switch (requestCode) {
            /*
             * 相册选择
             */
            case GlobalConstant.REQUEST_SELECT_IMAGE_IN_TOOL: {
                Uri uri = null;
                // When the picker returns no intent or no Uri, the temporary image Uri from
                // MediaUtil is used instead.
                if (data == null || data.getData() == null) {
                    // 未返回数据时使用临时图片地址
                    uri = MediaUtil.getTempImageUri();
                } else {
                    uri = data.getData();
                }
                // 是否大于5M
                boolean over5mb = FileUtil.isOver5MB(this, uri);
                // An oversized file is refused with a toast, and the return skips path resolution,
                // so nothing is added.
                if (over5mb) {
                    ToastUtil.showToastShort(this, R.string.file_cannot_over_5mb);
                    return;
                }
                String filePathFromUri = FileUtil.getFilePathFromUri(EarthquakeCollectActivity.this, uri);
                addImageOrVideoResource(filePathFromUri);
            }
                break;
            /**
             * 拍摄图片
             */
            case 13: {
                // This branch ignores the returned intent and always reads the temporary image
                // Uri, then applies the same size check and add as the picker branch.
                Uri uri = MediaUtil.getTempImageUri();
                // 是否大于5M
                boolean over5mb = FileUtil.isOver5MB(this, uri);
                if (over5mb) {
                    ToastUtil.showToastShort(this, R.string.file_cannot_over_5mb);
                    return;
                }
                String filePathFromUri = FileUtil.getFilePathFromUri(EarthquakeCollectActivity.this, uri);
                addImageOrVideoResource(filePathFromUri);
            }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 在content中增加图片或者视频缩略图展示
     * 
     * @param path
     */
    private void addImageOrVideoResource(String path) {
        // 取不到文件路径的图片无法上传，不添加
        if (path == null) return;

        // Inflated with llContent only for layout parameters and not attached (false). It is
        // attached to llImages further down.
        RelativeLayout rlMediaRes = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_resource_image_cell,
                llContent, false);

        ImageView ivImage = (ImageView) rlMediaRes.findViewById(R.id.ivImage);
        ImageButton ibDelete = (ImageButton) rlMediaRes.findViewById(R.id.ibDelete);

        // The path is recorded before the thumbnail is drawn, so it is encoded at report time
        // whether or not the preview loads.
        imagePathList.add(path);
        if (path.contains("http://")) {
            // 图片file为网络图片时的情况
            ImageLoader.getInstance().displayImage(path, ivImage);

        } else {// 图片file为本地图片时的情况
            ivImage.setBackgroundDrawable(Drawable.createFromPath(path));
        }
        ivImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a thumbnail opens the preview screen with the same local path or web
                // address that was stored.
                Intent intent = new Intent(EarthquakeCollectActivity.this, ImagePreviewActivity.class);
                // file为图片的本地路径或者网络文件地址
                intent.putExtra("org.telvirio.earthquakewarn.ImagePreviewActivity.INTENT_IMAGE_PATH", path);
                startActivity(intent);
            }
        });
        llImages.addView(rlMediaRes);

        ibDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // remove(Object) drops the first equal string, so if one path was added twice,
                // each delete removes one entry along with its own cell.
                imagePathList.remove(path);
                llImages.removeView(rlMediaRes);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is started here and ended in onPause, so each visible period is
        // counted once.
        MobclickAgent.onPageStart("EarthquakeCollectActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EarthquakeCollectActivity");
        MobclickAgent.onPause(this);
    }
}
