/*
 * Lets the user pick a token number from a paged grid in a dialog and passes the choice to the
 * host activity. onAttach binds the activity as listener, and onCreate gets the preferences and
 * the Volley queue. onCreateView builds the grid over an adapter that reads the same list the
 * network code appends to. The scroll listener's loadMore calls fetchTokenListPage, which sends a
 * GET for that page; each reply appends its tokens and refreshes the grid. A tap sends the token
 * at that position to the listener and closes the dialog.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.TokenDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.MyApplication;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenNumberFragment extends DialogFragment {

    public GridView tokenList;
    /**
     * Shared by reference with customAdapter. It is created in onCreateView and only appended to,
     * so pages pile up in the order their replies arrive.
     */
    public List<TokenDetails> tokenDetailses;
    public ProgressBar progressbar;
    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;
    /**
     * Assigned in onAttach; a tap calls it directly, so it must be set before the grid is touched.
     */
    public onSomeEventListener someEventListener;
    public CustomAdapter customAdapter = null;

    /**
     * The position indexes tokenDetailses directly, which is valid because the adapter draws its
     * rows from that same list.
     */
    public AdapterView.OnItemClickListener tokenListClickListner = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            someEventListener.someEvent(tokenDetailses.get(position).getTokenNumber());
            dismiss();
        }
    };

    public interface onSomeEventListener {
        public void someEvent(String tokenNumber);
    }

    /**
     * Static bridge that the anonymous scroll listener uses to reach this fragment's request
     * method.
     */
    public static void fetchTokenListPage(TokenNumberFragment tokenNumberFrag, int page) {
        tokenNumberFrag.getAllTokenList(page);
    }

    public TokenNumberFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement onSomeEventListener fails here with a readable
        // ClassCastException.
        try {
            someEventListener = (onSomeEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Must run before any request is sent, since getHeaders reads the auth key from these
        // preferences.
        sharedPreferences = activity.getApplicationContext().
                getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(activity.getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_token_list, container, false);
        tokenList = rootView.findViewById(R.id.token_list);
        progressbar = rootView.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);
        tokenList.setOnItemClickListener(tokenListClickListner);
        // A window feature has to be requested before the dialog's content is set, which is why it
        // happens while the view is created.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The list and adapter are recreated with each view, so a recreated view starts from an
        // empty grid.
        tokenDetailses = new ArrayList<TokenDetails>();
        customAdapter = new TokenNumberFragment.CustomAdapter(MyApplication.getAppContext(), tokenDetailses);
        tokenList.setAdapter(customAdapter);
        tokenList.setOnScrollListener(getNewOnScrollListener());
        return rootView;
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // The superclass receives 50 and decides when loadMore fires and which page number it
        // passes.
        return new WinggzInfiniteScrollListener(50) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                boolean enable = tokenList.getFirstVisiblePosition() == 0;
                if (enable && tokenList.getChildAt(0) != null) {
                    enable = tokenList.getChildAt(0).getTop() == 0;
                }
            }

            @Override
            public void loadMore(int page, int totalItemsCount) {
                fetchTokenListPage(TokenNumberFragment.this, page);
            }
        };
    }

    /**
     * Page 0 and page 1 both request pageNo=1; any other page is sent as is, with up to 100 tokens
     * per page.
     */
    private void getAllTokenList(final int pageNo) {

        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.GET_ALL_TOKEN_LIST);
        Log.d("reponseShop", pageNo + "");
        builder.addParameter("pageNo", pageNo == 0 ? Integer.toString(1) : Integer.toString(pageNo));
        builder.addParameter("sizeLimit", "100");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                builder.getUrlWithParams(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.d("reponseToken", response.toString());

                        try {
                            // A reply with no "data" array, or a null one, is ignored, and the
                            // progress bar stays visible.
                            if (!response.isNull("data") && response.getJSONArray("data") != null) {
                                getAllShopList(response.getJSONArray("data"), pageNo);
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the stored auth key under the same name as its preference key; if none is
                // stored, the value is null.
                params.put(SharedPreferencesConstant.AUTHKEY_KEY, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
                return params;
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * An entry without "tokenNo" is skipped and the rest are kept. After the loop the grid is
     * shown even if the page was empty. notifyDataSetChanged makes the grid redraw with the
     * appended rows.
     */
    private void getAllShopList(JSONArray response, int pageNo) {

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject tokenObject = response.getJSONObject(i);
                TokenDetails tokenDetail = new TokenDetails();
                tokenDetail.setTokenNumber(tokenObject.getString("tokenNo"));
                tokenDetailses.add(tokenDetail);
            } catch (Exception e) {
            }
        }
        progressbar.setVisibility(View.GONE);
        tokenList.setVisibility(View.VISIBLE);
        if (customAdapter != null) {
            customAdapter.notifyDataSetChanged();
        }
    }

    public class CustomAdapter extends BaseAdapter {
        public Context context;
        public List<TokenDetails> rowitem;

        public CustomAdapter(Context context, List<TokenDetails> rowitem) {
            this.context = context;
            this.rowitem = rowitem;
        }

        @Override
        public int getCount() {
            return rowitem.size();
        }

        @Override
        public Object getItem(int i) {
            return rowitem.get(i);
        }

        @Override
        public long getItemId(int i) {
            // List.indexOf returns the first element equal to the one at i, so the id equals i
            // unless an earlier element compares equal.
            return rowitem.indexOf(rowitem.get(i));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is offered.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_token_list, null);
            }
            TextView tokenTv = convertView.findViewById(R.id.token_tv);
            TokenDetails item = rowitem.get(position);
            tokenTv.setText(item.getTokenNumber());
            return convertView;
        }
    }
}
