/*
 * Declares no fields or methods and carries no behavior.
 */
package com.ixvora.ixvora.network;

class EmptyMarker  {

}
