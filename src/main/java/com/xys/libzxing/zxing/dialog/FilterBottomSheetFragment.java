/*
 * A bottom-sheet filter form with company, shelf ("frame"), floor and a begin/end date range. Each
 * picker field launches a selection activity for a result. onActivityResult then shows a readable
 * text and stores a code in the field's tag. Dates are kept as yyyyMMdd strings, start at today,
 * and change as the pickers move. On confirm, the values go in a map to the host activity, which
 * must implement CallBackListener, and the sheet hides. A floor can only be picked after a shelf
 * result has stored that shelf's floors in mFloor's tag.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenvitor.Soldier;
import com.github.lany192.picker.DatePicker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.hjq.shape.R;
import com.xys.libzxing.zxing.activity.CompanySelectActivity;
import com.xys.libzxing.zxing.activity.FloorActivity;
import com.xys.libzxing.zxing.activity.FrameActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class FilterBottomSheetFragment extends BottomSheetDialogFragment implements View.OnTouchListener {

    private boolean mAutoDismiss = true;
    private Button mCloseView;
    private View view;
    /**
     * Shelf data passed to FrameActivity as a JSON string. It is set through setArray before the
     * shelf field is tapped.
     */
    private JSONArray frameArray;
    private Context mContext;
    private final LinkedList<String> mRecordList = new LinkedList<>();
    private EditText mCompanyCode = null;

    private EditText mFrameCode = null;
    private EditText mFloor = null;


    private DatePicker datePicker1;
    private DatePicker datePicker2;
    /**
     * Begin and end dates as yyyyMMdd strings. For example, year Y, month 3, day 5 becomes Y +
     * "0305".
     */
    private String beginTime;
    private String endTime;


    //实例化对象
    public static FilterBottomSheetFragment getInstance() {
        return new FilterBottomSheetFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e("TAG", "onCreateDialog: ");
        return new BottomSheetDialog(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference on detach keeps it from being held afterwards. onStart
        // assigns it again.
        mFragmentListener = null;
    }

    @Override
    public void onStart() {
        Log.e("TAG", "onStart: ");
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();

        // A colour of 0 is fully transparent, so only the inflated layout's own background shows.
        dialog.getWindow()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundDrawable(
                        new ColorDrawable(0));

        try {
            // 使用宿主页面
            mFragmentListener = (CallBackListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(getContext().toString()
                    + " must implementon CallBackListener");
        }
        FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // The sheet's height and its peek height both come from getPeekHeight(), which is a
            // fixed 850 pixels.
            layoutParams.height = getPeekHeight();
            bottomSheet.setLayoutParams(layoutParams);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(getPeekHeight());
            // 初始为展开状态
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // 绑定关闭事件
            Button cancel = view.findViewById(cn.xtgyl.soldier.R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击取消后隐藏
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
            Button makesure = view.findViewById(cn.xtgyl.soldier.R.id.makesure);
            makesure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Company and shelf send the code kept in the tag, not the displayed text, and
                    // "" when no selection was made. Floor sends the trimmed displayed text.
                    Map<String, String> returnData = new HashMap<>();
                    if(mCompanyCode.getTag()!=null){
                        returnData.put("company_code",mCompanyCode.getTag().toString());
                    }else{
                        returnData.put("company_code","");
                    }
                    returnData.put("beginTime",beginTime);
                    returnData.put("endTime",endTime);
                    if(mFrameCode.getTag()!=null){
                        returnData.put("frame",mFrameCode.getTag().toString());
                    }else{
                        returnData.put("frame","");
                    }
                    if(mFloor.getText()!=null){
                        returnData.put("floor",mFloor.getText().toString().trim());
                    }else{
                        returnData.put("floor","");
                    }
                    // The host receives the data before the sheet hides.
                    mFragmentListener.returnFragmentData(returnData);
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        }
    }
    /**
     * 弹窗高度
     *
     * @return
     */
    protected int getPeekHeight() {
        int peekHeight = getResources().getDisplayMetrics().heightPixels;
        // Both the sheet height and the peek height use this fixed pixel value.
        return 850;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        Log.e("TAG", "onCreateView: ");
        // attachToRoot is false because the dialog attaches the returned view itself.
        view = inflater.inflate(cn.xtgyl.soldier.R.layout.filter_bottom_sheet_dialog, container, false);
        initData();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mCompanyCode = view.findViewById(cn.xtgyl.soldier.R.id.company_code);
        mFrameCode = view.findViewById(cn.xtgyl.soldier.R.id.frame_code);
        mFloor = view.findViewById(cn.xtgyl.soldier.R.id.floor);
        datePicker1 = (DatePicker) view.findViewById(cn.xtgyl.soldier.R.id.picker1);
        datePicker2 = (DatePicker) view.findViewById(cn.xtgyl.soldier.R.id.picker2);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        String beginYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so 1 is added and a single digit is zero-padded. For
        // example, index 2 gives "3", which becomes "03".
        String beginMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
        if(beginMonth.length() == 1) beginMonth = "0"+beginMonth;
        String beginDay =  String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if(beginDay.length() == 1) beginDay = "0"+beginDay;
        beginTime = beginYear+beginMonth+beginDay;
        // Both dates start as today, so untouched pickers send the same day as begin and end.
        endTime = beginYear+beginMonth+beginDay;
        datePicker1.setTextColor(Color.GRAY);
        // Only the begin picker is capped at today. No limit is set here for the end picker.
        datePicker1.setMaxDate(calendar.getTimeInMillis());
        datePicker1.setFormatter("%02d年", "%02d月", "%02d日");
        datePicker1.setSelectedTextColor(Color.BLACK);
        // The month is passed on plus one, matching the +1 applied to Calendar.MONTH above.
        datePicker1.setOnChangedListener((picker, newYear, newMonth, newDay)
                -> saveDataTime(1,newYear, newMonth+1, newDay));
        datePicker2.setFormatter("%02d年", "%02d月", "%02d日");
        datePicker2.setSelectedTextColor(Color.BLACK);
        datePicker2.setOnChangedListener((picker, newYear, newMonth, newDay)
                -> saveDataTime(2,newYear, newMonth+1, newDay));
        // The three fields react on touch, handled in onTouch, rather than on click.
        mCompanyCode.setOnTouchListener(this);
        mFrameCode.setOnTouchListener(this);
        mFloor.setOnTouchListener(this);
    }
    /**
     * type 1 updates beginTime, and any other value updates endTime. Month and day are zero-padded
     * but the year is not. For example, (Y, 7, 9) gives Y + "0709".
     */
    private void saveDataTime(int type,int newYear, int newMonth, int newDay){
        String month = "";
        String day = "";
        if(newMonth<10){
            month = "0"+newMonth;
        }else{
            month=newMonth+"";
        }
        if(newDay<10){
            day = "0"+newDay;
        }else{
            day=newDay+"";
        }
        if(type==1){
            beginTime = newYear+month+day;
            Log.i("saveDataTime","beginTime="+beginTime);
        }else{
            endTime = newYear+month+day;
            Log.i("saveDataTime","endTime="+endTime);
        }
    }

    private void initData() {
    }

    /**
     * Returns this so it can be chained after getInstance().
     */
    public FilterBottomSheetFragment setArray(JSONArray array){
        this.frameArray = array;
        return  this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The handler acts only on ACTION_UP, and it returns false so the field still gets its
        // normal touch handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(v.getId() == cn.xtgyl.soldier.R.id.company_code){
                //选择公司
                Intent it_company = new Intent(mContext, CompanySelectActivity.class);
                it_company.putExtra("from","move_scan_filter");
                // The request codes are 3 for company, 1 for shelf and 2 for floor, and
                // onActivityResult switches on them. Fragment.startActivityForResult sends the
                // result back to this fragment.
                startActivityForResult(it_company, 3);
            }else if(v.getId() == cn.xtgyl.soldier.R.id.frame_code){
                Intent it_frame = new Intent(mContext, FrameActivity.class);
                String frameStr = "";
                if(frameArray!=null){
                    //显示仓库中的货架和层数
                    frameStr = frameArray.toString();
                }
                // Without setArray, an empty string is sent.
                it_frame.putExtra("frame",frameStr);
                it_frame.putExtra("from","record");
                startActivityForResult(it_frame, 1);
            }else if(v.getId() == cn.xtgyl.soldier.R.id.floor){
                //选择层
                if((mFrameCode.getTag()==null||Soldier.isEmpty(mFrameCode.getText().toString()))){
                    Toast.makeText(mContext, "请先选择货架", Toast.LENGTH_LONG).show();
                }else if((mFloor.getTag()==null||Soldier.isEmpty(mFloor.getTag().toString().trim()))){
                    Toast.makeText(mContext, "该货架无层数可选", Toast.LENGTH_LONG).show();
                    return false;
                }else{
                    Intent it_floor = new Intent(mContext, FloorActivity.class);
                    String man_floor = "";
                    if(mFloor.getTag()!=null){
                        man_floor = mFloor.getTag().toString().trim();
                    }
                    // The shelf code and that shelf's stored floors go to the floor picker.
                    it_floor.putExtra("frameCode",mFrameCode.getTag().toString());
                    it_floor.putExtra("floor",man_floor);
                    it_floor.putExtra("from","record");
                    startActivityForResult(it_floor, 2);
                }


            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only positive result codes are handled. RESULT_CANCELED (0) and RESULT_OK (-1) both
        // skip, so the picker activities must return a code of 1 or more.
        if(resultCode>0) {
            switch (requestCode) {
                case 1:
                    String shelves_name = data.getStringExtra("shelves_name");
                    String shelves_code = data.getStringExtra("shelves_code");
                    String shelves_floor = data.getStringExtra("shelves_floor");
                    // For example, code "A1" and name "X" display as "A1-X", while the tag keeps
                    // "A1" for the returned map.
                    mFrameCode.setText(shelves_code + "-" + shelves_name);
                    // A floor value of "0" means the shelf has no floors. The empty tag then
                    // blocks floor picking. Any change of shelf clears the shown floor.
                    if(shelves_floor.equals("0")){
                        mFloor.setText("");
                        mFloor.setTag("");
                    }else{
                        mFloor.setText("");
                        mFloor.setTag(shelves_floor);
                    }
                    mFrameCode.setTag(shelves_code);
                    break;
                case 2:
                    String floor = data.getStringExtra("select_floor");
                    // Only the floor text changes. The tag keeps the shelf's floor list for the
                    // next pick, and the returned map reads this text.
                    mFloor.setText(floor);
                    String frameCode = mFrameCode.getTag().toString().trim();
                    break;
                case 3:
                    String companyCode = data.getStringExtra("companyCode");
                    String companyName = data.getStringExtra("companyName");
                    // The company name is shown, while the code in the tag is what the returned
                    // map carries.
                    mCompanyCode.setText(companyName);
                    mCompanyCode.setTag(companyCode);
                    break;
            }
        }
    }
    /**
     * Set in onStart from the host context and cleared in onDetach.
     */
    private CallBackListener mFragmentListener;
    /**
     * Implemented by the host activity to receive the filter values on confirm.
     */
    public interface CallBackListener {
        /**
         * @param result
         *            返回值
         */
        void returnFragmentData(Map<String, String> result);
    }

}
