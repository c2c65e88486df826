/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixvora.ixvora;

class PackageStub {
}
