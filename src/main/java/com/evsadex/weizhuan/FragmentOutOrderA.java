/*
 * Empty support Fragment subclass that adds no behaviour of its own.
 */
package com.evsadex.weizhuan;

import android.support.v4.app.Fragment;

public class FragmentOutOrderA extends Fragment{
}
