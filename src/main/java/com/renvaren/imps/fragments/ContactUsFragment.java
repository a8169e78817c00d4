/*
 * Shows the contact page and turns the website resource string into a tappable HTML link.
 */
package com.renvaren.imps.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaren.nagebabaimps.R;

public class ContactUsFragment extends Fragment
{
    View rootView;
    TextView webLink;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        webLink = (TextView)rootView.findViewById(R.id.txtweb);
        try
        {
            webLink.setClickable(true);
            // Without LinkMovementMethod the anchor would be drawn but taps on it would not open
            // the link.
            webLink.setMovementMethod(LinkMovementMethod.getInstance());
            String website = getResources().getString(R.string.wesite);
            // The resource string is used both as the href and as the visible text, which is
            // padded with one space on each side.
            String text = "<a href='"+website+"'> "+website+" </a>";
            webLink.setText(Html.fromHtml(text));
        }catch (Exception e)
        {
            // If building the link fails, the exception is printed and the view is returned with
            // the text from its layout.
            e.printStackTrace();
        }
        return rootView;

    }
}
