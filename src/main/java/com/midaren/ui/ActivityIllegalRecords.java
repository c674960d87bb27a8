/*
 * Shows the logged-in member's violation records as a list. initWidgets chooses the layout by
 * login state, initUI posts an item=getViolateInfo request to the member endpoint, and
 * handleSuccess turns the response's content array into one map per record in listItems.
 * setAdapter then binds those maps to the list, or shows the info panel when there are none. Cost
 * fields are cut from hundredths to whole units, and the numeric process state is shown through
 * statsArray. doAfterLogin reruns the widget and request setup once the user has logged in.
 */
package com.midaren.ui;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityIllegalRecords extends BaseActivity {
    private ListView listView;
    /**
     * Each successful response appends its rows here; one map per record, keyed by the same names
     * setAdapter binds.
     */
    private ArrayList<HashMap<String,Object>> listItems=new ArrayList<HashMap<String, Object>>();
    private LinearLayout linInfo;
    /**
     * Indexed by the server's process_stat code, so the order must stay 0 to 4 as listed in
     * handleSuccess.
     */
    private static final String[] statsArray = {"新录入", "正在代办", "已自行处理", "已代办处理", "已结算"};

    @Override
    protected void initParas() {
        setTitle("我的违章");
    }

    @Override
    protected void initWidgets() {
        // When logged out, a placeholder view is shown, login is requested and the activity
        // finishes, so listView and linInfo stay unset.
        if(mAppContext.isLogin()){
            setContentView(R.layout.activity_illegal_records);
            listView=(ListView)findViewById(R.id.listview_illegal);
            linInfo = (LinearLayout) findViewById(R.id.lin_Info);
        }else{
            setContentView(UIUtil.getTempView(this));
            UIUtil.requestLogin(this);
            finish();
        }
    }

    @Override
    protected void regListener() {

    }

    @Override
    protected void initUI() {
        // Same login guard as initWidgets, since handleSuccess needs the views that are only found
        // when logged in.
        if(mAppContext.isLogin()){
            adapter.showdialog();
            RequestParams params = new RequestParams();
            params.put("item", "getViolateInfo");
            String path = Consts.getBaseURL(this) + "/client/http/member.php";
            client.post(path, params, defaultAppHttpResponseHandler);
        }
    }

    @Override
    public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {
        int errno = jsonObject.optInt("errno");
        String errstr = jsonObject.optString("errstr");
        // Both branches return true; on a non-OK errno only the server's errstr is toasted and the
        // list is left as it was.
        if (errno == ResultObj.OK) {
            {
                JSONArray jaContent = jsonObject.optJSONArray("content");

                for(int i=0;i<jaContent.length();i++){
                    HashMap<String, Object> hmcontent=new HashMap<>();
                    JSONObject json = (JSONObject) jaContent.opt(i);
                    // Null array entries are skipped, so the row count can be lower than the array
                    // length.
                    if (json != null)
                    {
                        String number = JsonUtil.tryToString(json, "number");
                        hmcontent.put("number", number);

                        String order_no = JsonUtil.tryToString(json, "order_no");
                        hmcontent.put("order_no", order_no);

                        String violate_time = JsonUtil.tryToString(json, "violate_time");
                        hmcontent.put("violate_time", violate_time);

                        String violate_location = JsonUtil.tryToString(json, "violate_location");
                        hmcontent.put("violate_location", violate_location);

                        String violate_type = JsonUtil.tryToString(json,"violate_type");
                        hmcontent.put("violate_type",violate_type);

                        String violate_point = JsonUtil.tryToString(json,"violate_point");
                        hmcontent.put("violate_point",violate_point);

                        String violate_cost = JsonUtil.tryToString(json,"violate_cost");
                        // Stored as an Integer, not a string: "1550" goes through conversion and
                        // is stored as 15.
                        hmcontent.put("violate_cost",conversion(violate_cost));

                        String agency_cost = JsonUtil.tryToString(json,"agency_cost");
                        hmcontent.put("agency_cost",conversion(agency_cost));

                        //0:新录入 1:正在代办 2:已自行处理 3:已代办处理 4:已结算
                        int process_stat = json.optInt("process_stat");
                        // For example, process_stat 3 stores statsArray[3], the fourth label, as
                        // the row's display text.
                        hmcontent.put("process_stat", statsArray[process_stat]);

                        listItems.add(hmcontent);
                    }
                }
                Log.i("carshare", jsonObject.toString());
                // Binding happens once, after every record has been appended.
                setAdapter();
            }
            return true;
        } else {
            Toast.makeText(this, errstr, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void setAdapter(){
        // With no rows the info panel is shown and the list keeps whatever adapter it had.
        if (listItems.size()==0)
            linInfo.setVisibility(View.VISIBLE);
        else {
            linInfo.setVisibility(View.GONE);
            // The key and view-id arrays pair by position: number goes to tvNumber, and so on,
            // ending with process_stat to tvProcessStat.
            SimpleAdapter adapter=new SimpleAdapter(this,
                    listItems,//数据源
                    R.layout.listitem_illegal,//listItem的XML实现

                    //数据源中各项的键
                    new String[]{"number","order_no","violate_time","violate_location","violate_type","violate_point","violate_cost","agency_cost","process_stat"},

                    //列表项布局中对应的TextView ID
                    new int[]{R.id.tvNumber,R.id.tvOrderNumber,R.id.tvTime,R.id.tvLocation,R.id.tvType,R.id.tvPoint,R.id.tvCost,R.id.tvAgencyCost,R.id.tvProcessStat}
            );
            listView.setAdapter(adapter);
        }
    }

    /**
     * Integer division truncates: "1550" gives 15 and "99" gives 0; a non-numeric string makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int conversion(String cost) {
        return (Integer.parseInt(cost)) / 100;
    }

    /**
     * Views and the request were both skipped while logged out, so both are rebuilt here.
     */
    @Override
    public void doAfterLogin() {
        initWidgets();
        initUI();
    }
}
