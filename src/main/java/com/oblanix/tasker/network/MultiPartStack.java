package com.oblanix.tasker.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the upload queue. MultiPartRequest writes its own multipart body, which
 * HurlStack sends as the request body.
 */
public class MultiPartStack extends HurlStack {
}
