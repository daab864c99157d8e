/*
 * Declares the blog post operations: create, update, fetch, delete, a view count increment, a list
 * ordered by views, and a filtered search that returns hits with paging data.
 */
package com.jaltanex.api.blog.service;

import com.jaltanex.api.blog.model.entity.BlogDTO;
import com.jaltanex.api.blog.model.entity.BlogEntity;
import com.jaltanex.api.blog.model.vo.BlogVO;

import java.util.List;

public interface BlogService {

	public Long addBlog(BlogDTO blogDTO);
	public Long updateBlog(BlogDTO blogDTO);
	public BlogEntity getBlog(BlogDTO blogDTO);
	public Long removeBlog(Long blogId);
	
	public void asyncViewCountUp(Long blogId) ;
	
	public List<BlogEntity> getBlogListByViewCountDesc(BlogDTO blogDTO);
	
	public BlogVO searchBlog(BlogDTO blogDTO);
}
