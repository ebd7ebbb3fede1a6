/*
 * Shows a popup-style list of categories taken from the "model" extra and returns the one that is
 * touched. onCreate picks the sub-items or the children according to the "type" extra. It adds a
 * title row and divider, then one row per category, each placed below the divider before it. Each
 * row carries the category name in a visible text view and its id in a hidden one. Touching a name
 * finds the hidden view through a fixed id mapping, returns its text as the "siteCode" extra with
 * result code 5, and finishes.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quabetra.AppResources;
import com.zaldevo.base.model.CourseCategory;

import java.util.List;

public class MCSelectClassCourseActivity extends Activity implements View.OnTouchListener {

    /**
     * Container from the layout; the title, all rows and all dividers are added to it, and its
     * height grows for longer lists.
     */
    private RelativeLayout siteLayout;
    private Context appContext;
    private String label;
    private String name;
    private String queryType = null;
    List<CourseCategory> sites;
    private CourseCategory siteModel;
    /**
     * The most recently created divider; each new row is placed below it, so it is replaced after
     * every row.
     */
    private View lastDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.select_site_layout);
        // Moves the window from its default position by -20 on x and -100 on y.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = -20;
        params.y = -100;

        getWindow().setAttributes(params);
        appContext = this.getApplicationContext();
        Bundle bundle = this.getIntent().getExtras();
        queryType = bundle.getString("type");
        siteModel = (CourseCategory) bundle.getSerializable("model");
        // Only "class" and "course" select a list; any other type leaves sites null, so no title
        // or rows are built. A missing "type" throws here.
        if(queryType.equals("class")){
            sites = siteModel.getSubItems();
        }
        if(queryType.equals("course")){
            sites = siteModel.getChildren();
        }
        // The title is built for any non-null list, so an empty list still shows the title and
        // divider.
        if(sites != null && sites.size() >= 0){
            RelativeLayout titleRel = new RelativeLayout(this);
            // Fixed ids let the divider and the first row refer to the rows above them through
            // BELOW rules.
            titleRel.setId(800);
            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(500,150);
            param1.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            param1.addRule(RelativeLayout.BELOW,AppResources.IdResources.selectSiteLine1);
            titleRel.setLayoutParams(param1);
            titleRel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            TextView titleTv = new TextView(this);
            titleTv.setId(16000);
            RelativeLayout.LayoutParams param_txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleTv.setLayoutParams(param_txt);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setTextSize(18);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(500,150);
            titleTv.setText("请选择站点");
            titleTv.setGravity(Gravity.CENTER);
            titleRel.addView(titleTv,0,param2);
            lastDivider = new View(this);
            lastDivider.setId(24000);
            RelativeLayout.LayoutParams lastL = new RelativeLayout.LayoutParams(800,5);
            lastL.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            lastL.addRule(RelativeLayout.BELOW,titleRel.getId());
            lastDivider.setBackgroundColor(Color.parseColor("#4BB250"));


            siteLayout = (RelativeLayout)this.findViewById(AppResources.IdResources.selectLayoutSite);

            siteLayout.addView(titleRel,param1);
            siteLayout.addView(lastDivider,lastL);

        }
        // Rows are numbered from 1, so row i has id i + 801, its name view (i + 801) * 20, its
        // hidden id view (i + 801) * 21 and its divider (i + 801) * 30. For the first row these
        // are 802, 16040, 16842 and 24060.
        for(int i= 1; sites != null && i <= sites.size(); i++){
            RelativeLayout relative = new RelativeLayout(this);
            // The first row sits below the title divider (id 24000), and only in this row is the
            // name view made clickable.
            if(i == 1){
                relative.setId(i + 801);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(500,150);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                param.addRule(RelativeLayout.BELOW,lastDivider.getId());
                relative.setLayoutParams(param);
                relative.setBackgroundColor(Color.parseColor("#FFFFFF"));
                TextView tv = new TextView(this);
                tv.setId((i + 801) * 20);
                RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(param3);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(18);
                tv.setText(sites.get(i-1).getName());
                tv.setClickable(true);
                tv.setOnTouchListener(this);
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(500,150);
                tv.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(254,54);
                TextView tv_g = new TextView(this);
                tv_g.setId((i + 801) * 21);
                // 8 is View.GONE, so the id text takes no space but onTouch can still read it.
                tv_g.setVisibility(8);
                tv_g.setText(sites.get(i-1).getId());

                relative.addView(tv,0,param2);
                relative.addView(tv_g,1,param1);
                lastDivider = new View(this);
                lastDivider.setId((i + 801) * 30);
                RelativeLayout.LayoutParams lastL = new RelativeLayout.LayoutParams(800,5);
                lastL.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                lastL.addRule(RelativeLayout.BELOW,relative.getId());
                lastDivider.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
                siteLayout.addView(relative,param);
                // The last row gets no divider after it.
                if(i!=sites.size()){
                    siteLayout.addView(lastDivider,lastL);
                }
            }else if (i > 1){
                relative.setId(i + 801);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(500,150);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                param.addRule(RelativeLayout.BELOW,lastDivider.getId());
                relative.setLayoutParams(param);
                relative.setBackgroundColor(Color.parseColor("#FFFFFF"));
                TextView tv = new TextView(this);
                tv.setId((i + 801) * 20);
                RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(param3);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(18);
                tv.setText(sites.get(i-1).getName());
                tv.setOnTouchListener(this);
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(500,150);
                tv.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(254,54);
                TextView tv_g = new TextView(this);
                tv_g.setId((i + 801) * 21);
                tv_g.setVisibility(8);
                tv_g.setText(sites.get(i-1).getId());

                relative.addView(tv,0,param2);
                relative.addView(tv_g,1,param1);
                lastDivider = new View(this);
                lastDivider.setId((i + 801) * 30);
                RelativeLayout.LayoutParams lastL = new RelativeLayout.LayoutParams(800,5);
                lastL.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                lastL.addRule(RelativeLayout.BELOW,relative.getId());
                lastDivider.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
                siteLayout.addView(relative,param);
                if(i!=sites.size()){
                    siteLayout.addView(lastDivider,lastL);
                }
                // The container keeps its starting height for the first two rows; each row from
                // the third on adds 150, so five rows add 450.
                if(i > 2){
                    RelativeLayout.LayoutParams param_p = (RelativeLayout.LayoutParams) siteLayout.getLayoutParams();
                    param_p.height += 150;
                    siteLayout.setLayoutParams(param_p);
                }
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Runs on the first touch event of any kind, not only a completed tap. Dividing the name
     * view's id by 20 and multiplying by 21 gives the hidden view's id, e.g. 16040 / 20 * 21 =
     * 16842 for the first row. The title view has no listener, so only row names reach this
     * method.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // the hidden label of a row has the id (row id * 21), the touched text (row id * 20)
        TextView tx = (TextView) findViewById(view.getId()/20*21);
        Intent intent_data = new Intent();
        //把返回数据存入intent
        intent_data.putExtra("siteCode", tx.getText());
        //设置返回数据
        MCSelectClassCourseActivity.this.setResult(5, intent_data);
        //关闭Activity
        MCSelectClassCourseActivity.this.finish();
        return false;
    }
}
