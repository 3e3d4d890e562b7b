package com.syvito.android;

/**
 * One way of posting a PostItem to a social network (see PostWorkFacebook.Album and .Wall).
 */
public interface PostWork
{
  public boolean canPost(PostItem item);

  public void post(PostItem item);
}
