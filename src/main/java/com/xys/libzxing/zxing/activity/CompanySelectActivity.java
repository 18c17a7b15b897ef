/*
 * Lets the user pick a courier company from a server-provided list and returns its code and name
 * to the caller. onCreate calls initView, which binds views, opens the "soldier" preferences and
 * starts an asynchronous POST in getContactArray. The parsed response fills list and filterList
 * and builds mIndexer; only then does initViewNext wire the adapters, index bar, search box, item
 * clicks and auto-receive switch. Typing starts a SearchTask that filters list in the background
 * and swaps the ListView between the full adapter and the search adapter. requestPost delivers its
 * callbacks off the main thread, so every UI change is posted through uiHandler.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.xtgyl.soldier.R;

import com.zenvitor.CompanyIndexer;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.adapter.ContactAdapter;
import com.xys.libzxing.zxing.adapter.SearchContactAdapter;
import com.xys.libzxing.zxing.entity.Contact;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.PinYin;
import com.xys.libzxing.zxing.view.QuickIndexBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanySelectActivity extends Activity {
    private ListView lv_contact;
    private EditText et_search;
    private QuickIndexBar qib;
    private TextView tv_center;
    private TextView tv_no_contact;
    private ArrayAdapter<Contact> adapter;
    private ArrayAdapter<Contact> searchAdapter;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private SwitchButton recAuto;
    private RelativeLayout layout;
    private OkHttpClient client;

    /**
     * Phone contacts content URI, queried only by getContactArray12.
     */
    public static final Uri URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private List<Contact> list = new ArrayList<>();
    private Handler uiHandler = new Handler();
    /**
     * Preference key for the auto-receive switch, built in initView from the "from" extra, so each
     * calling screen keeps its own switch state.
     */
    private String switchCacheKey = "";
    /**
     * Section-to-position lookup used by ContactAdapter and the index bar; it is null until a
     * successful load assigns it, which is why initViewNext waits for the data.
     */
    private SectionIndexer mIndexer;
    private SearchTask searchTask;
    boolean searchMode;
    /**
     * Section characters for the indexers: one leading section followed by A through Z, 27 in
     * total.
     */
    private String alphabet = "常ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Backing list of searchAdapter; it starts with every company and is replaced by each search's
     * hits.
     */
    List<Contact> filterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_company_select);
        TextView tv_title = (TextView) this.findViewById(R.id.commmon_title);
        tv_title.setText("请选择快递公司");
        client = new OkHttpClient();
        initView();


    }

    private void initView() {

        // Clearing first keeps a repeat call from appending a second copy of the companies.
        if (list.size() > 0) {
            list.clear();
        }
        lv_contact = (ListView) findViewById(R.id.lv_contact);
        qib = (QuickIndexBar) findViewById(R.id.qib);
        tv_center = (TextView) findViewById(R.id.tv_center);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_no_contact = (TextView) findViewById(R.id.tv_no_contact);
        recAuto = (SwitchButton) findViewById(R.id.rec_auto);
        layout = (RelativeLayout) findViewById(R.id.rec_layout);

        sp = getSharedPreferences("soldier", MODE_PRIVATE);
        spEditor = sp.edit();

        // The request is asynchronous and its result is posted to the main thread, so the
        // switchCacheKey assignment below still runs before initViewNext reads it.
        getContactArray();

        Intent x = getIntent();
        // A missing "from" extra gives the key "delivery_switch_null", because string
        // concatenation turns null into "null".
        switchCacheKey = "delivery_switch_" + x.getStringExtra("from");
    }

    /**
     * Must run after list, filterList and mIndexer are filled, because ContactAdapter and the
     * index bar listener read mIndexer.
     */
    private void initViewNext() {

        // Auto receive defaults to on only for the error arrival screen
        String isAutoRec = "off";
        // A stored value overrides either default; any stored value other than "on" leaves the
        // switch unchecked.
        if (switchCacheKey.equals("delivery_switch_error_arrival")) {
            isAutoRec = sp.getString(switchCacheKey, "on");
        } else {
            isAutoRec = sp.getString(switchCacheKey, "off");
        }

        if (isAutoRec.equals("on")) {
            // This runs before the change listener below is attached, so it does not write back to
            // preferences.
            recAuto.setChecked(true);
        }

        adapter = new ContactAdapter(this, R.layout.list_item, list, mIndexer);
        searchAdapter = new SearchContactAdapter(this, R.layout.list_item, filterList);
        lv_contact.setAdapter(adapter);

        qib.setOnIndexChangeListener(new QuickIndexBar.OnIndexChangeListener() {
            @Override
            public void onIndexChange(int index) {

                // The touched section (0 for the leading section, 1 for A, and so on) becomes the
                // first row of that section; the same index picks the overlay text, so
                // INDEX_ARRAYS must follow alphabet's order.
                int position = mIndexer.getPositionForSection(index);
                lv_contact.setSelection(position);
                tv_center.setText(QuickIndexBar.INDEX_ARRAYS[index]);
                tv_center.setVisibility(View.VISIBLE);
            }

            @Override
            public void onActionUp() {
                tv_center.setVisibility(View.GONE);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimming and lowercasing make "  AB " and "ab" run the same search.
                String key = s.toString().trim().toLowerCase(Locale.US);
                // A cancelled AsyncTask never reaches onPostExecute, so an older, slower search
                // cannot overwrite the newer result.
                if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                }
                searchTask = new SearchTask();
                searchTask.execute(key);
            }
        });

        lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition asks whichever adapter is currently set, so the right Contact
                // comes back in both full and search modes.
                Contact contact = (Contact) parent.getItemAtPosition(position);

                Intent i = new Intent();
                i.putExtra("companyCode", contact.getCode());
                i.putExtra("companyName", contact.getName());
                setResult(1, i);
                finish();

            }
        });


        recAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String status = "off";

                if (isChecked) {
                    status = "on";
                }
                recAuto.setChecked(isChecked);
                // Saves "on" or "off", the same strings initViewNext reads back, under this
                // screen's key.
                spEditor.putString(switchCacheKey, status);
                spEditor.apply();
            }
        });
    }

    /**
     * Sends a form-encoded POST built from mapParams (a null map sends an empty form) and forwards
     * the outcome to callBack; OkHttp calls both methods on its own background thread, so callBack
     * must not touch views directly.
     */
    public void requestPost(final String url, Map<String, String> mapParams, final HttpCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (mapParams != null) {
            for (Object key : mapParams.keySet()) {
                String k = key.toString();
                builder.add(k, mapParams.get(k));
            }
        }

        FormBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(response);
            }
        });


    }

    /**
     * Fills list from the device's phone contacts, ordered by phonebook_label, and sets mIndexer
     * to an AlphabetIndexer over column 2 of the same cursor, which the indexer reads to locate
     * sections.
     */
    private List<Contact> getContactArray12() {

        Cursor cursor = getContentResolver().query(URI, new String[]{
                "display_name",
                "sort_key",
                "phonebook_label"
        }, null, null, "phonebook_label");

        if (cursor.moveToFirst()) {
            do {
                Contact c = new Contact();
                String phoneName = cursor.getString(0);
                String phonebookLabel = cursor.getString(2);
                phonebookLabel = getPhonebookLabel(phonebookLabel);
                c.setPhonebookLabel(phonebookLabel);
                c.setPinyinName(PinYin.getPinYin(phoneName));
                c.setName(phoneName);
                list.add(c);
            } while (cursor.moveToNext());
        }
        mIndexer = new AlphabetIndexer(cursor, 2, alphabet);

        return list;

    }

    private void getContactArray() {
        String url;

        url = "http://api.courier-station.example/index.php/api_v1/api.app.login/deliveryIndex";

        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read here on OkHttp's thread; only the resulting string is handed to
                // the posted Runnable.
                final String src = response.body().string();
                Log.i("OkHttp", src);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject srcObj = new JSONObject(src);
                            // "data" is read before "code" is checked, so a response without that
                            // array lands in the catch below and shows the same toast as a false
                            // code.
                            JSONArray data = srcObj.getJSONArray("data");
                            int total = data.length();

                            if (srcObj.getBoolean("code")) {

                                for (int i=0; i<total; i++) {
                                    Contact c = new Contact();
                                    String phoneName = data.getJSONObject(i).getString("name");
                                    String phonebookLabel = data.getJSONObject(i).getString("label");
                                    String pinyinName = data.getJSONObject(i).getString("full_name");
                                    String code = data.getJSONObject(i).getString("taobao_code");
                                    c.setPhonebookLabel(phonebookLabel);
                                    c.setPinyinName(pinyinName);
                                    c.setName(phoneName);
                                    c.setCode(code);
                                    list.add(c);
                                    // Each company goes into both lists, so filterList holds
                                    // everything until the first search replaces it.
                                    filterList.add(c);
                                }
                                // Built after the loop so it covers every company; initViewNext
                                // must follow because the adapter and index bar need it.
                                mIndexer = new CompanyIndexer(list,2,alphabet);
                                initViewNext();

                            } else {
                                Toast.makeText(CompanySelectActivity.this, "获取快递公司失败，请稍后再试", Toast.LENGTH_LONG).show();
                            }


                            Log.i("OkHttp", "total: " + total);

                        } catch (Exception ex) {
                            Log.i("OkHttp", String.valueOf(ex.getMessage()));
                            Toast.makeText(CompanySelectActivity.this, "获取快递公司失败，请稍后再试", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }

            @Override
            public void onError(IOException e) {
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CompanySelectActivity.this, "获取快递公司失败，请稍后再试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        requestPost(url, null, callBack);
    }

    /**
     * Example: key "an" keeps every Contact whose lowercased name or stored pinyin name contains
     * "an"; an empty key sets resultMode false and keeps nothing, which restores the full list.
     */
    class SearchTask extends AsyncTask<String, Void, Void> {
        private final List<Contact> result = new ArrayList<>();
        private boolean resultMode;

        @Override
        protected Void doInBackground(String... params) {
            String key = params[0];
            resultMode = key.length() > 0;
            if(resultMode) {
                for(Contact contact:list) {
                    // The name is lowercased with the same Locale.US as the key, while the pinyin
                    // name is compared exactly as stored.
                    boolean hit = contact.getName().toLowerCase(Locale.US).indexOf(key) > -1;
                    boolean hit2 = contact.getPinyinName().indexOf(key) > -1;
                    if(hit2 || hit) {
                        result.add(contact);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so replacing filterList and notifying
            // searchAdapter happen on the adapter's own thread.
            filterList.clear();
            filterList.addAll(result);
            searchMode = resultMode;
            searchAdapter.notifyDataSetChanged();
            // A search with hits shows searchAdapter, one without hits shows tv_no_contact; both
            // hide the index bar, whose sections point into the full list.
            if(searchMode) {
                if(filterList.size() > 0) {
                    tv_no_contact.setVisibility(View.GONE);
                    lv_contact.setVisibility(View.VISIBLE);
                    lv_contact.setAdapter(searchAdapter);
                } else {
                    lv_contact.setVisibility(View.GONE);
                    tv_no_contact.setVisibility(View.VISIBLE);
                }
                qib.setVisibility(View.GONE);
            } else {
                tv_no_contact.setVisibility(View.GONE);
                lv_contact.setVisibility(View.VISIBLE);
                lv_contact.setAdapter(adapter);
                qib.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps a label that is exactly one capital letter and maps anything else to the catch-all
     * label: "K" stays "K", while "#", "" or "AB" become the catch-all.
     */
    private String getPhonebookLabel(String src) {
        if (src.matches("[A-Z]")) {
            return src;
        } else {
            return "常用快递";
        }
    }

}
