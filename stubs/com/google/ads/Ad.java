/* Plain stand-in for the AdMob SDK (an ad service, not rebuilt here): an ad that the listener is told of. */
package com.google.ads;

public interface Ad
{
}
