/*
 * Activity that adds nothing to the MainActivity it extends.
 */
package com.bratadex.Combloux;

import com.syrivan.skitudelibrary.MainActivity;

public class CoorpMainActivity extends MainActivity
{
}
