package com.ixvora.ixvora.IRInterfaces;

//Interface For Contact Book Details
public interface IRContactInterface {
}
