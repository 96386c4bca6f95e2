package com.cylarex.jabraservice.dummy;

public final class R {
}
