package com.facebook.share;

/**
 * Stand-in for the Facebook Android SDK: the result of a share (see com.facebook.CallbackManager).
 */
public interface Sharer
{
	class Result
	{
		private final String postId;

		public Result(String postId)
		{
			this.postId = postId;
		}

		public String getPostId()
		{
			return postId;
		}
	}
}
