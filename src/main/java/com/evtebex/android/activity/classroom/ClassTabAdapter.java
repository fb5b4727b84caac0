/*
 * Feeds a list of classroom sections to an AdapterView, one row per section, showing the section
 * title and up to five courses as title, subtitle and image. Rows are recycled through a holder
 * kept in the view tag, and each bind rewrites the texts, images and click listeners of a course
 * list. Tapping a course image posts that course's id and member id, with a timestamp and the
 * stored token, to the detail endpoint. A non-null reply message is passed to the handler, which
 * opens ClassdetailActivity with the message text. Images load through the shared ImageLoader
 * singleton, with one placeholder drawable for loading, empty and failed URLs.
 */
package com.evtebex.android.activity.classroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtebex.android.R;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ClassTabAdapter extends BaseAdapter {

    public LayoutInflater inflater = null;
    /**
     * Owned by the adapter; setItems copies into it, so later changes to the caller's list do not
     * reach the rows.
     */
    private List<ClassTab> items = new ArrayList<ClassTab>();

    // 定义一个ImageLoader对象
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private Activity context;

    /**
     * The activity is kept both to inflate rows and to start ClassdetailActivity and show toasts
     * from the request callback.
     */
    public ClassTabAdapter(Activity activity) {
        context = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 实例化ImageLoader对象和定义Options对象
        initImageLoader();
    }

    // 实例化ImageLoader对象和定义Options对象
    private void initImageLoader() {
        // 实例化ImageLoader对象
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so only the first adapter to get here
        // initialises it; later adapters reuse that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        // 定义ImageLoader对象所需的属性
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrt)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.mrt)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.mrt)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();// 创建配置过得DisplayImageOption对象

    }

    /**
     * Case 1 is the only message handled; any other what value is passed to the base class and
     * does nothing more.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The reply's message text becomes a string extra under the key
                    // CLASSDETAILDATA, so the detail screen gets the raw text rather than parsed
                    // fields.
                    Intent intent = new Intent(context,
                            ClassdetailActivity.class).putExtra(
                            "CLASSDETAILDATA", msg.obj.toString());
                    context.startActivity(intent);
                    break;

            }
        }
    };

    /**
     * Builds a form-encoded body and posts it. On success with a message the detail screen opens;
     * on a null message a toast is shown.
     */
    private void requestClassDetail(int courseId,int memberId) {
        String url = "https://lessons.example:8766/v1/teaching/detail";
        String correctTime = TimeUtils.currentTimestamp()+"";

        Preferences preferences = Preferences.getInstance(context);
        String token=preferences.getString("token");
        // For course 12 and member 5 this gives id=12&member_id=5&time=<timestamp>&token=<stored
        // token>, with each value inserted as text.
        String params = "id="+courseId+"&member_id="+memberId+"&time="+correctTime+"&token="+token;

        HttpPoster.post(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                if (result.message != null) {
                    // what is set to 1 so the handler's only case takes it and starts
                    // ClassdetailActivity.
                    Message msg = new Message();
                    msg.what=1;
                    msg.obj = result.message;
                    // handleMessage is called directly rather than through sendMessage, so the
                    // activity starts on the thread that delivers onSuccess.
                    handler.handleMessage(msg);

                } else {
                    // Reached when the request succeeds but returns no message, so no detail
                    // screen is opened.
                    Toast.makeText(context, "无数据！", Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request produces neither a toast nor navigation.
            @Override
            public void onFailure(String errMessage) {
            }
        });

    }

    /**
     * Clamps an out-of-range position to the last section. For example, with 3 sections, position
     * 5 returns index 2. It needs at least one section: with none, items.get(-1) throws.
     */
    public ClassTab getItemAt(int position) {
        if (position >= items.size()) {
            return items.get(items.size() - 1);
        }
        return items.get(position);
    }

    /**
     * Replaces the whole content with a copy of data_class, which must not be null because
     * toString is called on it first. It does not call notifyDataSetChanged, so the caller has to
     * do so for the rows to redraw.
     */
    public void setItems(List<ClassTab> data_class) {
        Log.d("data", "put in data:" + data_class.toString());

            items.clear();
            items.addAll(data_class);

        Log.d("data", "this.data:" + items.toString());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassTabViewHolder holder;
        // A fresh row inflates class_gv_item and looks up all sixteen views once. A recycled row
        // gets them back from the tag set at creation.
        if (convertView == null) {
            holder = new ClassTabViewHolder();
            convertView = inflater.inflate(R.layout.class_gv_item, null);

            holder.tabView = (TextView) convertView.findViewById(R.id.class_item_tab);

            holder.title1 = (TextView) convertView.findViewById(R.id.title1);
            holder.title2 = (TextView) convertView.findViewById(R.id.title2);
            holder.title3 = (TextView) convertView.findViewById(R.id.title3);
            holder.title4 = (TextView) convertView.findViewById(R.id.title4);
            holder.title5 = (TextView) convertView.findViewById(R.id.title5);
            holder.content1 = (TextView) convertView.findViewById(R.id.content1);
            holder.content2 = (TextView) convertView.findViewById(R.id.content2);
            holder.content3 = (TextView) convertView.findViewById(R.id.content3);
            holder.content4 = (TextView) convertView.findViewById(R.id.content4);
            holder.content5 = (TextView) convertView.findViewById(R.id.content5);
            holder.image1 = (ImageView) convertView.findViewById(R.id.img_recommend_1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.img_recommend_2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.img_recommend_3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.img_recommend_4);
            holder.image5 = (ImageView) convertView.findViewById(R.id.img_recommend_5);
            convertView.setTag(holder);
        } else {
            holder = (ClassTabViewHolder) convertView.getTag();
        }

        // getItemAt is used instead of items.get, so a position past the end shows the last
        // section.
        ClassTab item = getItemAt(position);
        Log.d("class","class get tab: "+item.getTitle());
        holder.tabView.setText(item.getTitle());
        // A null course list skips all slot updates and leaves courseIds null, which turns every
        // image click below into a no-op.
        List<ClassCourse> list = item.getCourses();

        int [] courseIds = null;
        int [] memberIds = null;
        if (list!= null) {
         int size = list.size();
            Log.d("class", " get list:" + list.toString() + ".list.size:"+size);


            // Parallel arrays indexed like the course list, so index i of each describes the same
            // course.
            String[] titles = new String[size];
            String[] imageUrls = new String[size];
            String [] subtitles = new String[size];
            int [] freeFlags = new int[size];
            courseIds = new int[size];
            memberIds = new int[size];

            for (int i = 0; i < size; i++) {
                titles[i] = list.get(i).getTitle();
                imageUrls[i] = list.get(i).getImageUrl();
                subtitles[i] = list.get(i).getSubtitle();
                freeFlags[i] = list.get(i).getFree();
                courseIds[i] = list.get(i).getId();
                memberIds[i] = list.get(i).getMemberId();
            }

            // With five or more courses only the first five fill the slots. For example, with 7
            // courses, titles[0] to titles[4] are shown and the last two are not.
            if (size > 4) {
                holder.title1.setText(titles[0]);
                holder.title2.setText(titles[1]);
                holder.title3.setText(titles[2]);
                holder.title4.setText(titles[3]);
                holder.title5.setText(titles[4]);

                holder.content1.setText(subtitles[0]);
                holder.content2.setText(subtitles[1]);
                holder.content3.setText(subtitles[2]);
                holder.content4.setText(subtitles[3]);
                holder.content5.setText(subtitles[4]);

                imageLoader.displayImage(imageUrls[0], holder.image1,
                        displayOptions);
                imageLoader.displayImage(imageUrls[1], holder.image2,
                        displayOptions);
                imageLoader.displayImage(imageUrls[2], holder.image3,
                        displayOptions);
                imageLoader.displayImage(imageUrls[3], holder.image4,
                        displayOptions);
                imageLoader.displayImage(imageUrls[4], holder.image5,
                        displayOptions);
            } else {
                TextView[] titleViews = {holder.title1, holder.title2, holder.title3, holder.title4, holder.title5};
                TextView[] contentViews = {holder.content1, holder.content2, holder.content3, holder.content4, holder.content5};
                ImageView[] imageViews = {holder.image1, holder.image2, holder.image3, holder.image4, holder.image5};
                // a reused row: the slots after the courses are emptied, keeping no other section's titles or images
                for (int i = 0; i < titleViews.length; i++) {
                    // For 3 courses, slots 0 to 2 get titles[0] to titles[2], and slots 3 and 4
                    // get empty text.
                    titleViews[i].setText(i < size ? titles[i] : "");
                    contentViews[i].setText(i < size ? subtitles[i] : "");
                    if (i < size) {
                        imageLoader.displayImage(imageUrls[i], imageViews[i], displayOptions);
                    } else {
                        // Cancelling first stops a still-running load from a previous binding of
                        // this recycled row from painting into the slot after it is cleared.
                        imageLoader.cancelDisplayTask(imageViews[i]);
                        imageViews[i].setImageDrawable(null);
                    }
                }
            }
        }
        // The arrays are copied to final locals so the anonymous click listeners can capture them.
        final int[] courseIds1 = courseIds;
        final int[] memberIds1 = memberIds;


        // Listeners are replaced on every bind, so a recycled row sends the ids of the section now
        // shown. Each listener checks that its index exists; for example, with 3 courses, tapping
        // image4 or image5 does nothing.
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseIds1 != null && courseIds1.length > 0) {
                    requestClassDetail(courseIds1[0], memberIds1[0]);
                }
            }
        });
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseIds1 != null && courseIds1.length > 1) {
                    requestClassDetail(courseIds1[1], memberIds1[1]);
                }
            }
        });
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseIds1 != null && courseIds1.length > 2) {
                    requestClassDetail(courseIds1[2], memberIds1[2]);
                }
            }
        });
        holder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseIds1 != null && courseIds1.length > 3) {
                    requestClassDetail(courseIds1[3], memberIds1[3]);
                }
            }
        });
        holder.image5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseIds1 != null && courseIds1.length > 4) {
                    requestClassDetail(courseIds1[4], memberIds1[4]);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the tab title view and five title, subtitle and image slots of one row so getView
     * skips findViewById on recycled rows.
     */
    class ClassTabViewHolder {
        public TextView tabView;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView title4;
        public TextView title5;
        public TextView content1;
        public TextView content2;
        public TextView content3;
        public TextView content4;
        public TextView content5;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
    }



}
