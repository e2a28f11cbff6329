/*
 * Defines an image record with an id, a remote image address and an author credit, plus a fixed
 * list of seven such records. The list is built once when the file loads and is read-only, so a
 * different image set means changing this declaration.
 */
package com.quarorio.tallytimer.data.model

/**
 * imageUrl holds the whole address, including query parameters for width, format and crop; nothing
 * here checks or parses it.
 */
data class UspashImage (
    val id: Int,
    val imageUrl: String,
    val author: String
)
/**
 * Top-level value, so every caller shares one list; ids run 1 to 7 in order, so id 3 sits at index
 * 2.
 */
val UNSPLASH_IMAGE = listOf(
    UspashImage(
        id =1,
        imageUrl= "https://images.unsplash.com/photo-1506929562872-bb421503ef21?q=80&w=2755&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "Alex Moreno"
    ),
    UspashImage(
        id =2,
        imageUrl= "https://plus.unsplash.com/premium_photo-1700955286569-2563f1d99576?q=80&w=2815&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "UnSplash+"
    ),
    UspashImage(
        id =3,
        imageUrl= "https://images.unsplash.com/photo-1580496297468-1e05179cfd81?q=80&w=2865&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "Pat Quinn"
    ),
    UspashImage(
        id =4,
        imageUrl= "https://images.unsplash.com/photo-1602599488026-1fd4803c2f10?q=80&w=2865&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "Sam Carter"
    ),

    UspashImage(
        id =5,
        imageUrl= "https://images.unsplash.com/photo-1587533485076-a5c59f923aac?q=80&w=2855&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "Jordan Blake"
    ),
    UspashImage(
        id =6,
        imageUrl= "https://images.unsplash.com/photo-1595628218785-bf323bcc3ecc?q=80&w=2354&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "Taylor Reed"
    ),
    UspashImage(
        id =7,
        imageUrl= "https://images.unsplash.com/photo-1581478029139-6e2d6c65b1ee?q=80&w=2832&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D" ,
        author= "Casey Lin"
    )
)
