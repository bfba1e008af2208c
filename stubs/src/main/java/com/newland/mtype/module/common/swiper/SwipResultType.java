// Stand-in for the card-reader SDK's SwipResultType. A swipe that read nothing has no result type (null).
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
    SUCCESS
}
