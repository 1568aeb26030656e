package com.facebook;

/**
 * Stand-in for the Facebook Android SDK: the response of a GraphRequest. The answered object is
 * given to the callback beside it.
 */
public class GraphResponse
{
	GraphResponse()
	{
	}
}
