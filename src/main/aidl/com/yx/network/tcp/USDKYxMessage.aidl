package com.yx.network.tcp;

parcelable USDKYxMessage;
