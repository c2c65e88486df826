package com.ixvora.ixvora.IRInterfaces;

//Interface For Referral Details
public interface IRTrackReferrerInterface {
}
