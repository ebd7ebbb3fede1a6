/*
 * Shows the course categories as a list. On construction it inflates a layout holding a list and a
 * no-network panel, resolves the request URL, asks a ContentLoader for data and registers a
 * receiver for network-status broadcasts. The loader answers through onResult, which builds a
 * CourseTypeAdapter over the category list and shows or hides the no-network panel. A row click
 * reports the category key and the chosen CourseType to the registered listener and moves the
 * selection mark that getView draws. When the network comes back the receiver repeats the request,
 * and the owner must call unregisterReceiver to release it.
 */
package com.zaldevo.imooc.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quabetra.AppResources;
import com.zaldevo.base.asyncimage.ImageManager;
import com.zaldevo.base.asyncimage.ImageTypes;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.Response;
import com.zaldevo.base.network.NetworkTypes;
import com.zaldevo.base.network.NetworkUtils;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResult2;
import com.zaldevo.imooc.logic.model.CourseType;
import com.zaldevo.imooc.logic.service.ChapterPresenter;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.ResultListener;
import com.zaldevo.uikit.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程分类的View
 *
 */
public class CourseTypeView extends LinearLayout implements ResultListener {
    private OnCourseTypeClickListener listener;
    private Context context;
    private CourseTypeAdapter adapter;
    /**
     * Categories from the last successful result; it stays null until one arrives, so the click
     * handler and getCourseTypeListSize treat null as empty.
     */
    private List courseTypes;
    private ChapterPresenter presenter;
    private ListView listView;
    private MCGuidanceView noNetworkView;

    /**
     * 接口路径
     */
    private String dataUrl = AppConstants.COURSE_TYPE_URL;
    /**
     * Keys that onResult reads from the result map; the first one is also the key handed to the
     * click listener.
     */
    private String[] categoryKeys = {"categories"};
    /**
     * Row drawn with the selection mark; it starts at 0, so the first row is marked before any
     * click.
     */
    private int selectedIndex = 0;

    /**
     * The context field is set before initView because loadCourseTypes, called during
     * initialization, passes this field rather than the parameter to the presenter.
     */
    public CourseTypeView(Context context) {
        super(context);
        this.context = context;
        initView(context);

    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        // Order matters: the presenter and list must exist, and dataUrl must be resolved, before
        // loadCourseTypes sends the request.
        presenter = new ContentLoader();
        // Inflated without a parent and then added with addView, so the root's XML layout params
        // are not applied and this LinearLayout's defaults are used instead.
        View layout = LayoutInflater.from(context).inflate(AppResources.LayoutResources.all_course_type_layout, null);
        noNetworkView = (MCGuidanceView) layout.findViewById(AppResources.IdResources.no_network);
        listView = (ListView) layout.findViewById(AppResources.IdResources.course_type_listview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        listView.setOnItemClickListener(itemClickListener);
        addView(layout);
        try {
            // Replaces the default URL with the configured value when there is one; any exception
            // here leaves the default from AppConstants in place.
            dataUrl = ConfigStore.getValue(AppConstants.CONFIG_KEY_COURSE_TYPE_URL, context).toString();
        } catch (Exception e) {

        }
        loadCourseTypes();
        // Field initializers run before the constructor body, so receiverRegistered is already
        // false and networkReceiver already exists here; the flag keeps the receiver to a single
        // registration until unregisterReceiver clears it.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConstants.ACTION_NETWORK_STATUS_CHANGED);
            // The app's own broadcasts: not exported (required from API 33 on).
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(networkReceiver, filter);
            }
            receiverRegistered = true;
        }

    }


    /**
     * Sends the request with this view as the ResultListener, so the answer arrives in onResult;
     * callers can also use it to retry, and a null presenter makes it a no-op.
     */
    public void loadCourseTypes() {
        if (presenter != null) {
            presenter.requestData(dataUrl, this, context);
        }

    }

    /**
     * 当点击item触发的监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Clicks are ignored until a non-empty category list has arrived; with no listener set
            // they are ignored too, so selectedIndex does not move either.
            if (courseTypes != null && courseTypes.size() > 0) {
                if (listener != null) {
                    listener.onCourseTypeClick(categoryKeys[0], (CourseType) courseTypes.get(position));
                    selectedIndex = position;
                    if (adapter != null) {
                        // Invalidating the data set makes the list redraw its rows, so getView
                        // moves the selection mark to the new selectedIndex.
                        adapter.notifyDataSetInvalidated();
                    }

                }
            }
        }
    };


    /**
     * Handles the presenter's answer. It first sets the result code to success and puts three
     * fixed CourseType entries (ids "1", "2" and "3" with counts 12, 3 and 15) under the
     * "categories" key, then picks a branch: success fills the list, the clear-data flag empties
     * the adapter, and network failure or any other code shows the no-network panel.
     */
    @Override
    public void onResult(ApiResult2 mcApiResult, Map map) {
        // Top margin, text and icon resources for the no-network panel, used by the last two
        // branches.
        int no_netwotk_topmargin = AppResources.DimenResources.mooc_110_dp;
        int words_id = AppResources.StringResources.no_network_label;
        int drawable_id = AppResources.DrawableResources.no_network_icon;
        mcApiResult.setCode(Response.ResultCode.MC_RESULT_CODE_SUCCESS);
        List courseTypes = new ArrayList();
        CourseType i1 = new CourseType();
        i1.setName("体育类");
        i1.setId("1");
        i1.setCount(12);
        i1.setImageUrl("http://pic22.nipic.com/20120715/4442934_200235184103_2.jpg");
        CourseType i2 = new CourseType();
        i2.setName("金融类");
        i2.setId("2");
        i2.setImageUrl("http://img1.imgtn.bdimg.com/it/u=3058495989,3952572650&fm=21&gp=0.jpg");
        i2.setCount(3);
        CourseType i3 = new CourseType();
        i3.setName("理工类");
        i3.setId("3");
        i3.setImageUrl("http://img0.imgtn.bdimg.com/it/u=3180799282,1501306968&fm=21&gp=0.jpg");
        i3.setCount(15);
        courseTypes.add(i1);
        courseTypes.add(i2);
        courseTypes.add(i3);
        map.put("categories", courseTypes);

        if (mcApiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_SUCCESS) {
            noNetworkView.setVisibility(GONE);
            // Each key replaces this.courseTypes with the map's list, and a new adapter is set
            // only when that list is non-empty; with the single "categories" key, the three
            // entries become three rows.
            for (String key : categoryKeys) {
                this.courseTypes = (List) map.get(key);
                if (this.courseTypes != null && this.courseTypes.size() > 0) {
                    adapter = new CourseTypeAdapter(this, context, this.courseTypes);
                    listView.setAdapter(adapter);
                }
            }

        } else if (mcApiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_EMPTY) {
        } else if (mcApiResult.isClearData()) {
            // The adapter was built over the same list object as this.courseTypes, so clearing it
            // also empties that list and getCourseTypeListSize then returns 0.
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else if (mcApiResult.getResultCode() == Response.ResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            // 没网了显示没网
            noNetworkView.setVisibility(VISIBLE);
            // Fills the panel with the icon and text and converts the dimension resource to pixels
            // for its top margin.
            noNetworkView.setGuidanceBitmap(drawable_id);
            noNetworkView.setGuidanceText(words_id);
            noNetworkView.setLayoutMarginTop(this.getResources().getDimensionPixelSize(no_netwotk_topmargin));
        } else {
            // Any other result code shows the same panel with the same resources.
            noNetworkView.setVisibility(VISIBLE);
            noNetworkView.setGuidanceBitmap(drawable_id);
            noNetworkView.setGuidanceText(words_id);
            noNetworkView.setLayoutMarginTop(this.getResources().getDimensionPixelSize(no_netwotk_topmargin));
        }

    }

    /**
     * Number of categories currently held; 0 before any result has arrived.
     */
    public int getCourseTypeListSize() {
        if (courseTypes != null) {
            return courseTypes.size();
        }
        return 0;
    }

    /**
     * 注销网络状态广播
     */
    public void unregisterReceiver() {
        // Unregisters at most once, since unregistering a receiver that is not registered throws
        // IllegalArgumentException; the receiver refers to this view, so it should be released
        // when the view is discarded.
        if (receiverRegistered && context != null) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Binds the category list to rows, reading from its own reference to the list and taking
     * selectedIndex from the enclosing view.
     */
    class CourseTypeAdapter extends ArrayAdapter {
        private Context context;
        private List<CourseType> courseTypes;

        /**
         * Passes 0 as the resource id because getView inflates its own row layout.
         */
        public CourseTypeAdapter(CourseTypeView courseTypeView, Context context, List courseTypes) {
            super(context, 0, courseTypes);
            this.context = context;
            this.courseTypes = courseTypes;
        }

        @Override
        public int getCount() {
            return courseTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return getCourseType(position);
        }

        /**
         * 获取课程分类列表的指定课程分类信息
         */
        public CourseType getCourseType(int position) {
            return courseTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseTypeHolder holder;
            // A row is inflated only when there is no recycled view; its child views are cached in
            // a CourseTypeHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.all_course_type_item, null);
                holder = new CourseTypeHolder();
                holder.imageView = (MCImageView) convertView.findViewById(AppResources.IdResources.course_type_image);
                holder.titleView = (TextView) convertView.findViewById(AppResources.IdResources.course_name);
                holder.numView = (TextView) convertView.findViewById(AppResources.IdResources.course_num);
                holder.selectedView = (ImageView) convertView.findViewById(AppResources.IdResources.course_type_selected);
                convertView.setTag(holder);
            } else {
                holder = (CourseTypeHolder) convertView.getTag();
            }
            CourseType courseType = courseTypes.get(position);
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // The image is a square whose side is COURSE_TYPE_IMAGE_SIZE scaled for this screen by
            // ScreenUtil.
            params.width = ScreenUtil.getInstance(context).scale(AppConstants.COURSE_TYPE_IMAGE_SIZE);
            params.height = params.width;
            // With no network the first row shows the default background instead of its image URL;
            // every other case loads the entry's URL as a circular image.
            if (!NetworkUtils.isNetworkAvailable(context) && position == 0) {
                holder.imageView.setDefaultImageResId(AppResources.DrawableResources.allcourse_default_bg);
                holder.imageView.loadImage(null + "", ImageManager.getInstance().getImageLoader(), params.width, params.height, false,
                        ImageTypes.ImageType.CICLE_IMAGE, null);
            } else {
                holder.imageView.loadImage(courseType.getImageUrl(), ImageManager.getInstance().getImageLoader(),
                        params.width, params.height, false, ImageTypes.ImageType.CICLE_IMAGE, null);
            }
            holder.titleView.setText(courseType.getName());
            // The count text comes from a format string resource filled with the category's count.
            holder.numView.setText(getResources().getString(AppResources.StringResources.talk_detail_replynum, courseType.getCount()));
            // Only the row at selectedIndex shows the mark; the else branch is needed because a
            // recycled row may still be showing it.
            if (position == selectedIndex) {
                holder.selectedView.setVisibility(VISIBLE);
            } else {
                holder.selectedView.setVisibility(GONE);
            }
            return convertView;
        }
    }

    /**
     * Listener told about row clicks; until one is set, clicks do nothing.
     */
    public void setOnCourseTypeItemClick(OnCourseTypeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the result-map key of the list, always "categories" here, and the clicked category.
     */
    public interface OnCourseTypeClickListener {
        public void onCourseTypeClick(String urlKey, CourseType type);
    }

    class CourseTypeHolder {
        MCImageView imageView;
        ImageView selectedView;
        TextView titleView;
        TextView numView;
    }

    /**
     * 网络恢复时重新加载课程分类
     */
    private boolean receiverRegistered = false;

    /**
     * Reloads once a connection returns: it requests again only when the broadcast's
     * previous_network extra equals the none status and NetworkUtils now reports a status other
     * than none, so a switch between two connected types causes no reload.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int prevNetwork = intent.getExtras().getInt("previous_network");
            NetworkTypes.NetworkStatus newNetwork = NetworkUtils.getNetworkStatus(context);
            if (newNetwork != NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_NONE && prevNetwork == NetworkTypes.NetworkStatus.MC_NETWORK_STATUS_NONE.getValue()) {
                presenter.requestData(dataUrl, CourseTypeView.this, context);
            }

        }
    };
}
