/*
 * Builds the classroom home screen. On view creation it posts a list request signed with the
 * member id, a timestamp and a token from preferences, and sends the response text to dataHandler,
 * which defers parsing onto the class grid's UI queue. handleData then splits the returned "data"
 * object: carousel entries feed the banner, "classroom" entries feed the two-column hot grid,
 * "cats" names label five category tiles, and each course group becomes one ClassTab section in
 * the single-column expandable grid. Category tiles open ClassJianfaActivity with an index from 1
 * to 5, and banner slots fetch a detail record for ClassdetailActivity.
 */
package com.evtebex.android.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.activity.classroom.ClassCourse;
import com.evtebex.android.activity.classroom.ClassExpandableGridView;
import com.evtebex.android.activity.classroom.ClassTab;
import com.evtebex.android.activity.classroom.ClassTabAdapter;
import com.evtebex.android.activity.classroom.ClassdetailActivity;
import com.evtebex.android.activity.classroom.ClassroomState;
import com.evtebex.android.activity.classroom.HotClass;
import com.evtebex.android.activity.classroom.HotClassAdapter;
import com.evtebex.android.activity.classroom.Jianfa.ClassJianfaActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.rotation.SetBanner;
import com.evtebex.android.util.Preferences;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class ClassroomFragment extends Fragment {
    /**
     * Static holder shared by every caller of getInstance, so all of them get the same fragment
     * until it is replaced.
     */
    public static ClassroomFragment instance;

    private View rootView;
    private String[] categoryNames;
    private RelativeLayout relaOne, relaTwo, relaThree, relaFour, relaFive;
    private TextView textClassOne, textClassTwo, textClassThree, textClassFour, textClassFive;
    private GridView hotClassGrid;
    private HotClassAdapter hotClassAdapter;
    private List<HotClass> slideList;
    private List<ClassCourse> classItems;
    private List<ClassTab> sectionList;

    private String classData = "";
    private String title = "";
    private Activity activity;

    private ArrayList<String> bannerImagePaths;
    private ArrayList<String> bannerTitles;
    private Banner banner;
    private SetBanner bannerHelper;
    private DialogHelper loadingHelper;
    private ClassTabAdapter classGridAdapter;
    private ClassExpandableGridView classGridView;
    private Preferences userSettings;

    /**
     * Creates the fragment when none is cached; passing isDel as true always replaces the cached
     * one with a fresh instance. For example, getInstance(false) called twice returns the same
     * object, while getInstance(true) in between gives the second call a new one.
     */
    public static ClassroomFragment getInstance(boolean isDel) {
        if (instance == null) {
            instance = new ClassroomFragment();
        } else if (isDel) {
            instance = new ClassroomFragment();
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here, because initObjects and the network callbacks use this reference
        // instead of calling getActivity again.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_class, container, false);

        // The order matters: initViews attaches the adapters that initObjects creates, and
        // loadRecommendList reads userSettings, so running either call before initObjects would
        // dereference null fields.
        initObjects();
        initViews();
        
        loadRecommendList();
        
        return rootView;
    }
    
    /**
     * Requests page 1 with page_size 5, sets the istop, likes, recommend and views flags to 1, and
     * leaves author and title empty; member id and token come from userSettings and the timestamp
     * from TimeUtils. On success the response message is wrapped as what 1 for dataHandler, and on
     * failure only the loading dialog is dismissed.
     */
    private void loadRecommendList() {
    	int memberId = userSettings.getInt("member_id");
    	String time = TimeUtils.currentTimestamp();
    	String token = userSettings.getString("token");
    	String params = "author=&istop=1&likes=1&member_id=" + memberId + "&page=1&page_size=5&recommend=1&title=&views=1&time=" + time + "&token=" + token;
    	String url = "https://app.example:8766/v1/teaching/classroom/list";
    	Log.d("data", "time:" + time);
		HttpPoster.post(url, params, new ResponseCallback() {
			
			@Override
			public void onSuccess(ApiResult apiResult) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = apiResult.message;
				// handleMessage is called directly rather than queued, so it runs on the
				// callback's own thread; the post onto classGridView inside the handler is what
				// moves parsing onto the view's thread.
				dataHandler.handleMessage(msg);
				
			}
			
			@Override
			public void onFailure(String errmsg) {
				loadingHelper.dismiss();
				
			}
		});
	}
    
    /**
     * Returns without changes when parsing yields null or when there is no "data" object.
     * Otherwise it clears sectionList, so a repeated load rebuilds the sections instead of
     * appending to the old ones. The parsers then run in a fixed order that sets the section order
     * in the grid: recommend, hairCut, perm, hairColor, sculpt, other. A missing key simply skips
     * its section.
     */
    private void handleData(String data) {

    	Log.d("data", "back class data : " + data);
	 	JSONObject obj = JSON.parseObject(data);
	 	
	 	if (obj == null) {
	 		return;
	 	}

	 	JSONObject mObj = obj.getJSONObject("data");
	 	
	 	if (mObj != null) {
	 		if (sectionList != null) {
                sectionList.clear();
            }
	 		
	 		Log.d("data", "class  handleData: " );
	 		//banner
	 		JSONObject banner = mObj.getJSONObject("carousel");
	 		JSONObject hot_class = mObj.getJSONObject("classroom");
	 		JSONArray categories = null;
	 		JSONObject recommend = null;
	 		JSONObject cut = null;
	 		JSONObject permanent = null;
	 		JSONObject hairColor = null;
	 		JSONObject sculpt = null;
	 		JSONObject other = null;

	 		categories = mObj.getJSONArray("cats");
	 		recommend = mObj.getJSONObject("recommend");
	 		cut = mObj.getJSONObject("hairCut");
	 		permanent = mObj.getJSONObject("perm");
	 		hairColor = mObj.getJSONObject("hairColor");
	 		sculpt = mObj.getJSONObject("sculpt");
	 		other = mObj.getJSONObject("other");

	 		if (banner != null) {
	 			parseBanner(banner);
	 		}
	 		if (hot_class != null) {
	 			parseSlides(hot_class);
	 		}
	 		if (categories != null) {
	 			showCategories(categories);	
	 		}
	 		
	 		if (recommend != null) {
	 			parseRecommendClasses(recommend);
			}
	 		if (cut != null) {
	 			parseCutClasses(cut);
			}
	 		if (permanent != null) {
	 			parseTfClasses(permanent);
			}
	 		if (hairColor != null) {
	 			parseRfClasses(hairColor);
			}
	 		if (sculpt != null) {
	 			parseZxClasses(sculpt);
			}
	 		if (other != null) {
	 			parseQtClasses(other);
			}
	 		
	 		// The adapter is given the complete list only once, after every section parser has
	 		// appended, so the grid refreshes a single time per response.
	 		classGridAdapter.setItems(sectionList);
	 		classGridAdapter.notifyDataSetChanged();
	 	}
	}
    
    /**
     * Only what 1 is handled. A null payload, or a fragment that is no longer attached (isAdded
     * false), drops the data, so handleData never touches views or resources after the fragment
     * has left its activity.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final String data = msg.obj != null ? msg.obj.toString() : null;
                    if (data != null && isAdded()) {
                        classGridView.post(new Runnable() {
                            public void run() {
                            	handleData(data);
                            }
                        });
                    } 
                    break;
            }
        }
    };

    /**
     * classData stays "" when no arguments were supplied. The lists and adapters created here are
     * reused by every later parse instead of being rebuilt per response.
     */
    private void initObjects() {

        userSettings = new Preferences(activity);
        loadingHelper = new DialogHelper(activity);
        if (getArguments() != null) {
            this.classData = getArguments().getString("classdata");
        }

        bannerImagePaths = new ArrayList<>();
        bannerTitles = new ArrayList<>();
        slideList = new ArrayList<>();
        hotClassAdapter = new HotClassAdapter(activity);
        classItems = new ArrayList<>();
        sectionList = new ArrayList<>();
        classGridAdapter = new ClassTabAdapter(activity);
    }

    /**
     * Signs the request with member id and token read through Preferences.getInstance instead of
     * the userSettings field. A non-null response message is handed unparsed to
     * ClassdetailActivity under the key CLASSDETAILDATA, and a null message shows a short toast
     * instead.
     */
    private void loadDetail(int id) {
    	String time = TimeUtils.currentTimestamp();
		HttpPoster.post("https://app.example:8766/v1/teaching/detail", "id=" + id + "&member_id="
				+ Preferences.getInstance(activity).getInt("member_id")
				+ "&time=" + time
				+ "&token=" + Preferences.getInstance(activity).getString("token"),
				new ResponseCallback() {

					@Override
					public void onSuccess(ApiResult sAPIResult) {

						if (sAPIResult.message != null) {

							Intent intent = new Intent(activity, ClassdetailActivity.class);
							intent.putExtra("CLASSDETAILDATA", sAPIResult.message);
							activity.startActivity(intent);
							
						} else {
							Toast.makeText(activity, "无数据！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String sErrorMsg) {


					}
				});

	}

	/**
	 * Copies each entry's cat_name into categoryNames in array order, then labels tiles one to
	 * five from indexes 0 to 4. The array therefore needs at least five entries. Tile order
	 * matches the 1 to 5 indexes that CategoryClickListener passes to openJianfa.
	 */
	private void showCategories(JSONArray categories) {
        if (categories != null) {
            categoryNames = new String[categories.size()];

            for (int i = 0; i < categories.size(); i++) {
                JSONObject obj = (JSONObject) categories.get(i);

                categoryNames[i] = obj.getString("cat_name");
            }
        } else {
            return;
        }

        if (categoryNames != null) {
            textClassOne.setText(categoryNames[0]);
            textClassTwo.setText(categoryNames[1]);
            textClassThree.setText(categoryNames[2]);
            textClassFour.setText(categoryNames[3]);
            textClassFive.setText(categoryNames[4]);
        }
    }

    //classgridview

    private void parseClassSection(JSONObject jsonObj, String sectionTitle) {
        // Maps each entry of the section's "data" array to a ClassCourse with title, desc,
        // pic_url, is_free, id and author.member_id, then wraps the list in a ClassTab with the
        // given title. getIntValue gives 0 for a missing numeric field. Each entry must contain an
        // "author" object, and the section must contain a "data" array.
        if (jsonObj != null) {
            JSONArray array = jsonObj.getJSONArray("data");
            // A fresh list is assigned instead of calling clear(), because the previous section's
            // ClassTab still holds the old list; clearing it would empty that section too.
            classItems = new ArrayList<>();

            for (int i = 0; i < array.size(); i++) {
                JSONObject iObj = array.getJSONObject(i);
                ClassCourse aCourse = new ClassCourse();
                aCourse.setTitle(iObj.getString("title"));
                aCourse.setSubtitle(iObj.getString("desc"));
                aCourse.setImageUrl(iObj.getString("pic_url"));
                aCourse.setFree(iObj.getIntValue("is_free"));
                aCourse.setId(iObj.getIntValue("id"));
                JSONObject aObj = iObj.getJSONObject("author");
                aCourse.setMemberId(aObj.getIntValue("member_id"));

                classItems.add(aCourse);

                Log.d("class", "mobj:" + iObj.toString() + ",tab:" + sectionTitle);
            }

            ClassTab courseSection = new ClassTab();
            courseSection.setTitle(sectionTitle);
            courseSection.setCourses(classItems);
            // Appended after any sections already parsed in this pass; handleData clears the list
            // before the first one.
            sectionList.add(courseSection);
        }
    }
    
    /**
     * Looks up every view from rootView, so it must run after inflation and before any parse
     * touches the grid, banner or tile labels.
     */
    private void initViews() {

        banner = (Banner) rootView.findViewById(R.id.banner_class);
        relaOne = (RelativeLayout)rootView.findViewById(R.id.rela_one);
        relaTwo = (RelativeLayout)rootView.findViewById(R.id.rela_two);
        relaThree = (RelativeLayout)rootView.findViewById(R.id.rela_three);
        relaFour = (RelativeLayout)rootView.findViewById(R.id.rela_four);
        relaFive = (RelativeLayout)rootView.findViewById(R.id.rela_five);
        textClassOne = (TextView)rootView.findViewById(R.id.text_class_one);
        textClassTwo = (TextView)rootView.findViewById(R.id.text_class_two);
        textClassThree = (TextView)rootView.findViewById(R.id.text_class_three);
        textClassFour = (TextView)rootView.findViewById(R.id.text_class_four);
        textClassFive = (TextView)rootView.findViewById(R.id.text_class_five);
        // Each tile gets its own listener instance, but all of them dispatch on the clicked view's
        // id, so one class serves all five.
        relaOne.setOnClickListener(new CategoryClickListener());
        relaTwo.setOnClickListener(new CategoryClickListener());
        relaThree.setOnClickListener(new CategoryClickListener());
        relaFour.setOnClickListener(new CategoryClickListener());
        relaFive.setOnClickListener(new CategoryClickListener());

        hotClassGrid = (GridView) rootView.findViewById(R.id.gv_hot_class);
        classGridView = (ClassExpandableGridView) rootView.findViewById(R.id.class_gridview);

        // The hot grid shows slides two per row on a white background, with 10 pixels between
        // rows.
        hotClassGrid.setBackgroundColor(Color.WHITE);
        hotClassGrid.setVerticalSpacing(10);
        hotClassGrid.setNumColumns(2);
        hotClassGrid.setAdapter(hotClassAdapter);
        hotClassGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//hot class gridview
                
            }
        });
        
        //使Gridview适应父视图
        classGridView.setExpanded(true);
        // One column with no spacing makes each ClassTab section a full-width row of the
        // expandable grid.
        classGridView.setVerticalSpacing(0);
        classGridView.setNumColumns(1);
        classGridView.setAdapter(classGridAdapter);

        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//class child gridview
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Passes the tile index as an int extra under "jianfadata"; the fragment's own startActivity
     * is used here rather than the cached activity.
     */
    private void openJianfa(int id) {
    	Intent intent = new Intent(activity, ClassJianfaActivity.class);
    	intent.putExtra("jianfadata", id);
    	startActivity(intent);
    	
    }

    /**
     * Each of these six wrappers passes its group with a section title from string resources, and
     * that title becomes the header of the resulting ClassTab.
     */
    private void parseQtClasses(JSONObject other) {
    	
    	parseClassSection(other, getResources().getString(R.string.text_qt_select_class).toString());
	}

	private void parseZxClasses(JSONObject sculpt) {
		
		parseClassSection(sculpt, getResources().getString(R.string.text_zx_select_class).toString());
	}

	private void parseRfClasses(JSONObject hairColor) {
		
		parseClassSection(hairColor, getResources().getString(R.string.text_rf_select_class).toString());
	}

	private void parseTfClasses(JSONObject permanent) {
		
		parseClassSection(permanent, getResources().getString(R.string.text_tf_select_class).toString());
	}

	private void parseCutClasses(JSONObject cut) {
		
		parseClassSection(cut, getResources().getString(R.string.text_cut_select_class).toString());
	}

	private void parseRecommendClasses(JSONObject recommend) {
		
		parseClassSection(recommend, getResources().getString(R.string.text_recommend_class).toString());
	}

	/**
	 * Returns early when the "classroom" object has no "data" array. Each slide is mapped to a
	 * HotClass, with slide_cid stored as its course id, appended to slideList, and the adapter is
	 * then refreshed once.
	 */
	@SuppressWarnings("deprecation")
	private void parseSlides(JSONObject hot_class) {

        if (hot_class != null) {
            JSONArray data = hot_class.getJSONArray("data");

            if (data == null) {
                return;
            }

            for (int i = 0; i < data.size(); i++) {
                JSONObject dataObj = (JSONObject) data.get(i);

                HotClass hclass = new HotClass();
                hclass.setListOrder(dataObj.getIntValue("listorder"));
                hclass.setSlideId(dataObj.getIntValue("slide_id"));
                hclass.setContent(dataObj.getString("slide_content"));
                hclass.setDescription(dataObj.getString("slide_des"));
                hclass.setTitle(dataObj.getString("slide_name"));
                hclass.setImageUrl(dataObj.getString("slide_pic"));
                hclass.setStatus(dataObj.getIntValue("slide_status"));
                hclass.setUrl(dataObj.getString("slide_url"));
                hclass.setCourseId(dataObj.getIntValue("slide_cid"));//课程id

                slideList.add(hclass);
            }

            hotClassAdapter.setItems(slideList);
            hotClassAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears both lists first and then appends to them in step, so title i always belongs to image
     * i. Each entry is written into the ClassroomState static fields before being appended, so
     * after the loop those fields hold the last entry's name and picture.
     */
    private void parseBanner(JSONObject banner) {

        if (banner != null) {
            if (bannerImagePaths != null) {
                bannerImagePaths.clear();
            }
            if (bannerTitles != null) {
                bannerTitles.clear();
            }

            JSONArray list = banner.getJSONArray("data");

            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = (JSONObject) list.get(i);

                ClassroomState.slideName = obj.getString("slide_name");
                ClassroomState.slidePic = obj.getString("slide_pic");
                bannerTitles.add(ClassroomState.slideName);
                bannerImagePaths.add(ClassroomState.slidePic);
            }

            initBanner();
        }
    }

    /**
     * A new SetBanner is built on every call from the current path and title lists. Click
     * positions 0, 1 and 2 are tied to fixed ids 99, 40 and 39 for loadDetail, whatever slide is
     * shown there; any other position does nothing.
     */
    private void initBanner() {
        Log.d("banner", "list_path:" + bannerImagePaths.toString());
        bannerHelper = new SetBanner(banner, bannerImagePaths, bannerTitles, new SetBanner.ClickCallback() {
            @Override
            public void onIndexClick(int position) {//banner点击事件
                Log.d("class", "onbannerClick: position " + position);
                switch (position) {
                    case 0:
                        loadDetail(99);
                        break;
                    case 1:
                        loadDetail(40);
                        break;
                    case 2:
                        loadDetail(39);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Translates the clicked tile's view id into an index from 1 to 5 for openJianfa; clicks on
     * any other view id are ignored.
     */
    private class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rela_one:
                	openJianfa(1);
                    break;
                case R.id.rela_two:
                	openJianfa(2);
                    break;
                case R.id.rela_three:
                	openJianfa(3);
                    break;
                case R.id.rela_four:
                	openJianfa(4);
                    break;
                case R.id.rela_five:
                	openJianfa(5);
                    break;
                default:
                    break;
            }
        }
    }

}
