package jp.solvadex.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type that GlideRequests keeps.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
