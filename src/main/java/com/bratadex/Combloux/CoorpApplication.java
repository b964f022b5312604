package com.bratadex.Combloux;

import com.syrivan.skitudelibrary.BratadexApplication;

/**
 * Adds nothing of its own; all behaviour comes from BratadexApplication.
 */
public class CoorpApplication extends BratadexApplication
{

}
