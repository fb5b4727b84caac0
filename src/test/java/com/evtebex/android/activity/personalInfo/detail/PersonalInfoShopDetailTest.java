package com.evtebex.android.activity.personalInfo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.personalInfo.PersonalInfoTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PersonalInfoShopDetailTest extends PersonalInfoTestCase {

    @Test
    public void shopNameAndPhotosAreSavedWithoutTheReplacedPhoto() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        DianpuDetailActivity shop = openFromHub(hub, R.id.rela_personal_detail, DianpuDetailActivity.class);
        ((EditText) shop.findViewById(R.id.et_input_shop)).setText("小美发屋");
        shop.findViewById(R.id.btn_add_shop_outpic).performClick();
        String replaced = pickFromAlbum(shop, "first.png").getName();
        shop.findViewById(R.id.img_mendian).performClick();
        String outer = pickFromAlbum(shop, "outer.png").getName();
        assertEquals(View.GONE, shop.findViewById(R.id.relativeLayout11).getVisibility());
        shop.findViewById(R.id.btn_add_shoppic).performClick();
        String third = pickFromAlbum(shop, "third.png").getName();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.relativeLayout11).getVisibility());

        shop.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> "小美发屋".equals(server.member(PHONE).getString("store_name")));
        List<String> pics = Arrays.asList(server.member(PHONE).getString("store_pic").split(","));
        assertEquals(2, pics.size());
        assertTrue(pics.get(0).endsWith(outer) || pics.get(1).endsWith(outer));
        assertTrue(pics.get(0).endsWith(third) || pics.get(1).endsWith(third));
        assertTrue(!pics.get(0).endsWith(replaced) && !pics.get(1).endsWith(replaced));
    }
}
