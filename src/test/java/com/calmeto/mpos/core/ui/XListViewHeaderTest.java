/*
 * Checks that XListViewHeader inflates its layout and that state 2 shows the loading look:
 * progress bar visible, arrow hidden and the loading hint as its text.
 */
package com.calmeto.mpos.core.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmeto.mpos.money.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewHeaderTest {

    @Test
    public void inflatesHeaderAndShowsLoadingState() {
        Context context = RuntimeEnvironment.getApplication();
        XListViewHeader header = new XListViewHeader(context);

        // State 2 is the state this test treats as loading.
        header.setState(2);

        assertEquals(View.VISIBLE, header.findViewById(R.id.xlistview_header_progressbar).getVisibility());
        // The arrow is expected to be INVISIBLE rather than GONE, so it still keeps its place in
        // the layout.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.xlistview_header_arrow).getVisibility());
        TextView hint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        assertEquals(context.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
    }
}
